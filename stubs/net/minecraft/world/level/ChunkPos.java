// Stand-in for the host (Minecraft 1.21.1): a chunk column position.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {}
