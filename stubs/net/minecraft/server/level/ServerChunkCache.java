// Stand-in for the host (Minecraft 1.21.1): chunk loading. Each tick, lapsed tickets go and the chunks near tickets and players load
// (and so are generated): a ticket of distance d loads d chunks around it, entity-ticking where d less the ring is at least 2.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache {
    public static final int PLAYER_DISTANCE = 10;
    private record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object key) {}
    private final ServerLevel level; final Set<ChunkPos> generated = new HashSet<>();
    private final Map<ChunkPos, Integer> loaded = new HashMap<>(); private final Map<Ticket, Long> tickets = new HashMap<>();
    public final ChunkMap chunkMap = new ChunkMap(this);
    ServerChunkCache(ServerLevel level, int generatedRadius) {
        this.level = level;
        for (int x = -generatedRadius; x <= generatedRadius; x++) for (int z = -generatedRadius; z <= generatedRadius; z++) generated.add(new ChunkPos(x, z));
    }
    public LevelChunk getChunkNow(int x, int z) { ChunkPos pos = new ChunkPos(x, z); return loaded.containsKey(pos) ? new LevelChunk(pos) : null; }
    boolean entityTicking(int x, int z) { return loaded.getOrDefault(new ChunkPos(x, z), -1) >= 2; }
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) { tickets.put(new Ticket(type, pos, distance, key), level.getGameTime()); }
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) { tickets.remove(new Ticket(type, pos, distance, key)); }
    public int ticketCount() { return tickets.size(); }
    /** Loading happens on the next tick; the future holds the chunk if it is loaded now. */
    public CompletableFuture<LevelChunk> getChunkFuture(int x, int z, ChunkStatus status, boolean create) { return CompletableFuture.completedFuture(getChunkNow(x, z)); }
    void tick() {
        tickets.entrySet().removeIf(e -> e.getKey().type.timeout() > 0 && level.getGameTime() - e.getValue() > e.getKey().type.timeout());
        loaded.clear();
        tickets.keySet().forEach(t -> hold(t.pos.x(), t.pos.z(), t.distance));
        for (ServerPlayer p : level.players()) hold(p.blockPosition().getX() >> 4, p.blockPosition().getZ() >> 4, PLAYER_DISTANCE);
        generated.addAll(loaded.keySet());
    }
    private void hold(int cx, int cz, int distance) {
        for (int dx = -distance; dx <= distance; dx++) for (int dz = -distance; dz <= distance; dz++)
            loaded.merge(new ChunkPos(cx + dx, cz + dz), distance - Math.max(Math.abs(dx), Math.abs(dz)), Math::max);
    }
}
