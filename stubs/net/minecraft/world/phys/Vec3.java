// Stand-in for the host (Minecraft 1.21.1): an immutable 3D vector.
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double x, y, z;
    public Vec3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public Vec3 add(Vec3 v) { return add(v.x, v.y, v.z); }
    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 subtract(Vec3 v) { return add(-v.x, -v.y, -v.z); }
    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double horizontalDistanceSqr() { return x * x + z * z; }
    public double distanceTo(Vec3 v) { return Math.sqrt(subtract(v).lengthSqr()); }
    /**
     * Coordinates are rounded to one decimal here, unlike Minecraft, which prints them in full.
     */
    @Override public String toString() { return String.format("(%.1f, %.1f, %.1f)", x, y, z); }
}
