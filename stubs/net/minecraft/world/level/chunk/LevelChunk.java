// Stand-in for the host (Minecraft 1.21.1): a loaded chunk.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public record LevelChunk(ChunkPos pos) {}
