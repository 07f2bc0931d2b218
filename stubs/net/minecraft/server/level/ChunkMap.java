// Stand-in for the host (Minecraft 1.21.1): reads of saved chunks; a generated chunk reads with Status "minecraft:full", another reads empty.
package net.minecraft.server.level;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerChunkCache cache;
    ChunkMap(ServerChunkCache cache) { this.cache = cache; }
    public CompletableFuture<Optional<CompoundTag>> read(ChunkPos pos) {
        if (!cache.generated.contains(pos)) return CompletableFuture.completedFuture(Optional.empty());
        CompoundTag tag = new CompoundTag(); tag.putString("Status", "minecraft:full");
        return CompletableFuture.completedFuture(Optional.of(tag));
    }
}
