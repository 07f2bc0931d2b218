// Stand-in for the host (Minecraft 1.21.1): entity spawn categories.
package net.minecraft.world.entity;

public enum MobCategory { MISC }
