// Stand-in for the host (Minecraft 1.21.1): a square world border around a centre.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7;
    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
    public void setSize(double size) { this.size = size; }
    public boolean isWithinBounds(BlockPos pos) {
        return Math.abs(pos.getX() + 0.5 - centerX) < size / 2 && Math.abs(pos.getZ() + 0.5 - centerZ) < size / 2;
    }
}
