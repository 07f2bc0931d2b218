// Stand-in for the host (Minecraft 1.21.1): the fraction of a tick a frame is drawn at.
package net.minecraft.client;

public interface DeltaTracker { float getGameTimeDeltaPartialTick(boolean realtime); }
