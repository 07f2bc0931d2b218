// Stand-in for the host (Minecraft 1.21.1): generation status of a chunk; only full chunks are made here.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();
    private ChunkStatus() {}
}
