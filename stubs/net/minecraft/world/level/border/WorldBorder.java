// Stand-in for the host (Minecraft 1.21.1): a square world border around 0,0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double size = 5.9999968E7;
    public void setSize(double size) { this.size = size; }
    public boolean isWithinBounds(BlockPos pos) {
        return Math.abs(pos.getX() + 0.5) < size / 2 && Math.abs(pos.getZ() + 0.5) < size / 2;
    }
}
