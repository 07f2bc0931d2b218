// Stand-in for the host (Minecraft 1.21.1): heightmap kinds.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    public enum Types { MOTION_BLOCKING }
}
