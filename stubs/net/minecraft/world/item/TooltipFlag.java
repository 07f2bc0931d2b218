// Stand-in for the host (Minecraft 1.21.1): whether advanced tooltips are shown.
package net.minecraft.world.item;

public interface TooltipFlag { TooltipFlag NORMAL = new TooltipFlag() {}; }
