// Stand-in for the host (Minecraft 1.21.1): math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static float wrapDegrees(float degrees) { float d = degrees % 360f; if (d >= 180f) d -= 360f; if (d < -180f) d += 360f; return d; }
    public static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }
}
