// Stand-in for the host (Minecraft 1.21.1): a player's hand.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
