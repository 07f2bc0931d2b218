/*
 * Gates salvo targets and keeps chunks loaded along rocket flight paths using region tickets.
 * `permitted` checks the player's authority and the world border. It then samples the straight
 * line from truck to target and requires every chunk near it to be fully generated, with an
 * 8-chunk halo, before loading the target's chunk. Generation status comes from loaded chunks or
 * from cached disk reads that are rate-limited per server tick. `tickets` hands each rocket a view
 * that shares reference-counted leases with other views, one region ticket per leased chunk.
 * `tick` must run regularly to expire stale leases; `unload` and `close` discard per-level or all
 * state.
 */
package com.example.servemlrs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public final class ChunkRoutes implements MinecraftRuntime.Routes, AutoCloseable {
    /**
     * Tickets of this type carry a 40-tick timeout, matching the lease expiry in `tick`; callers
     * re-add them to keep chunks loaded.
     */
    private static final TicketType<UUID> TYPE =
            TicketType.create("servemlrs_flight", Comparator.comparing(UUID::toString), 40);
    private record Key(ServerLevel level, Corridor.Chunk chunk) {}
    /**
     * `refs` counts ticket views holding the chunk, `touched` is the game time of the last
     * refresh, and `token` identifies this lease's own ticket so removal never touches another
     * lease's ticket.
     */
    private static final class Lease { int refs; long touched; final UUID token = UUID.randomUUID(); }
    private record Disk(CompletableFuture<Optional<CompoundTag>> future) {}
    /**
     * Full and failed reads stay cached after they complete, so such a chunk is read from disk at
     * most once until `unload`, `close` or a full cache drops it.
     */
    private final Map<Key, Disk> disk = new HashMap<>();
    private final Map<Key, Lease> active = new HashMap<>();
    /**
     * Chunks whose whole halo was once confirmed full; they are never rechecked until `unload` or
     * `close`.
     */
    private final Set<Key> verifiedHalo = new HashSet<>();
    /**
     * `reads` counts disk reads started during server tick `quotaTick`.
     */
    private long quotaTick = Long.MIN_VALUE;
    private int reads;
    private boolean closed;

    // A chunk counts as full if it is loaded or its stored status is "minecraft:full"; disk reads are rate-limited per server tick.
    private boolean fullOnDisk(ServerLevel level, Corridor.Chunk chunk) {
        if (closed) return false;
        Key key = new Key(level, chunk);
        // A loaded chunk is accepted without a disk read or a cache entry.
        if (level.getChunkSource().getChunkNow(chunk.x(), chunk.z()) != null) return true;
        Disk cached = disk.get(key);
        if (cached == null) {
            long tick = level.getServer().getTickCount();
            if (quotaTick != tick) {
                quotaTick = tick;
                reads = 0;
            }
            // Limits are 4 new reads per tick, 4096 cache entries and 32 unfinished reads. A full
            // cache drops its finished reads first. A refusal caches nothing, so the same chunk is
            // tried again on a later call.
            if (disk.size() >= 4096) disk.values().removeIf(item -> item.future.isDone());
            if (reads >= 4 || disk.size() >= 4096 || disk.values().stream()
                    .filter(item -> !item.future.isDone()).count() >= 32) return false;
            reads++;
            cached = new Disk(level.getChunkSource().chunkMap
                    .read(new ChunkPos(chunk.x(), chunk.z())));
            disk.put(key, cached);
        }
        // Pending reads and failed reads both count as not full. A failed future stays cached, so
        // that chunk keeps failing unless it gets loaded or a full cache drops it.
        if (!cached.future.isDone() || cached.future.isCompletedExceptionally()) return false;
        Optional<CompoundTag> tag = cached.future.getNow(Optional.empty());
        // A chunk with no saved data yields an empty tag and is not full. A result that is not full
        // is dropped, so a chunk generated since is read again on a later call.
        if (tag.isPresent() && "minecraft:full".equals(tag.get().getString("Status"))) return true;
        disk.remove(key);
        return false;
    }
    // Requires every chunk within 8 chunks of the given one to be fully generated.
    private boolean haloFull(ServerLevel level, Corridor.Chunk chunk) {
        Key key = new Key(level, chunk);
        if (verifiedHalo.contains(key)) return true;
        boolean ready = true;
        // The halo is 17×17 = 289 chunks. `&=` does not short-circuit, so after a miss the loop
        // still queues reads for later chunks while the per-tick quota lasts.
        for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++)
            ready &= fullOnDisk(level, new Corridor.Chunk(chunk.x() + dx, chunk.z() + dz));
        // Only successful checks are remembered; a failed halo is fully rescanned on the next
        // call.
        if (ready && verifiedHalo.size() < 4096) verifiedHalo.add(key);
        return ready;
    }
    private boolean generatedRoute(ServerLevel level, MlrsTruckEntity truck, BlockPos target) {
        double dx = target.getX() + 0.5 - truck.getX(), dz = target.getZ() + 0.5 - truck.getZ();
        // The line is sampled every 8 blocks. For example, 100 blocks gives ceil(12.5) = 13 steps
        // and 14 samples. A zero distance gives 0 steps and more than 82 steps (about 656 blocks)
        // is refused.
        int steps = (int) Math.ceil(Math.hypot(dx, dz) / 8.0);
        if (steps < 1 || steps > 82) return false;
        boolean full = true;
        Set<Corridor.Chunk> route = new HashSet<>();
        for (int i = 0; i <= steps; i++) {
            // `Math.floor` maps negative block coordinates to the chunk below, e.g. x = -1 → chunk
            // -1.
            int x = (int) Math.floor((truck.getX() + dx * i / steps) / 16.0);
            int z = (int) Math.floor((truck.getZ() + dz * i / steps) / 16.0);
            // A 3×3 block of chunks around each sample widens the corridor by one chunk on each
            // side.
            for (int ox = -1; ox <= 1; ox++) for (int oz = -1; oz <= 1; oz++)
                route.add(new Corridor.Chunk(x + ox, z + oz));
        }
        for (Corridor.Chunk chunk : route) full &= haloFull(level, chunk);
        return full;
    }
    @Override public boolean permitted(ServerLevel level, ServerPlayer player, MlrsTruckEntity truck, BlockPos target) {
        // Cheap checks come first because `generatedRoute` may start disk reads.
        if (closed || !truck.authorized(player.getUUID()) || !level.getWorldBorder().isWithinBounds(target)
            || !generatedRoute(level, truck, target)) return false;
        // The target-chunk lease is refreshed but never gains a ref, so it lasts only until `tick`
        // expires it 40 ticks after the last `permitted` call.
        Key key = new Key(level, new Corridor.Chunk(target.getX() >> 4, target.getZ() >> 4));
        Lease lease = active.get(key);
        // The 128-lease cap is shared with `retain`.
        if (lease == null && active.size() >= 128) return false;
        if (lease == null) active.put(key, lease = new Lease());
        lease.touched = level.getGameTime();
        level.getChunkSource().addRegionTicket(TYPE, new ChunkPos(key.chunk.x(), key.chunk.z()), 2, lease.token);
        level.getChunkSource().getChunkFuture(key.chunk.x(), key.chunk.z(), ChunkStatus.FULL, false);
        // The ticket loads the chunk asynchronously, so early calls return false until the target
        // chunk is present.
        return level.hasChunkAt(target);
    }
    @Override public Corridor.Tickets tickets(ServerLevel level, UUID rocket) {
        return new Corridor.Tickets() {
            // Chunks this view holds. Each view adds at most one ref per chunk, and `release`
            // ignores chunks the view never took.
            final Set<Corridor.Chunk> mine = new HashSet<>();

            @Override public boolean retain(Corridor.Chunk chunk) {
                // A repeat `retain` of a chunk already held returns false.
                if (closed || mine.contains(chunk) || !haloFull(level, chunk)) return false;
                Key key = new Key(level, chunk); Lease lease = active.get(key);
                if (lease == null && active.size() >= 128) return false;
                if (lease == null) active.put(key, lease = new Lease());
                lease.refs++; lease.touched = level.getGameTime(); mine.add(chunk);
                level.getChunkSource().addRegionTicket(TYPE, new ChunkPos(chunk.x(), chunk.z()), 2, lease.token);
                level.getChunkSource().getChunkFuture(chunk.x(), chunk.z(), ChunkStatus.FULL, false);
                return true;
            }
            @Override public boolean ready(Corridor.Chunk chunk) {
                Lease lease = active.get(new Key(level, chunk));
                if (closed || lease == null || !mine.contains(chunk)) return false;
                lease.touched = level.getGameTime();
                // Re-adding the ticket on every `ready` call keeps it from timing out while the
                // corridor polls.
                level.getChunkSource().addRegionTicket(TYPE, new ChunkPos(chunk.x(), chunk.z()), 2, lease.token);
                // Ready means the chunk is loaded and its centre column, 16 blocks above the
                // minimum build height, is entity-ticking.
                return level.getChunkSource().getChunkNow(chunk.x(), chunk.z()) != null
                        && level.isPositionEntityTicking(new BlockPos(chunk.x() * 16 + 8, level.getMinBuildHeight() + 16, chunk.z() * 16 + 8));
            }
            @Override public void release(Corridor.Chunk chunk) {
                // `remove` is false for chunks this view does not hold, so a second `release`
                // cannot decrement twice.
                if (!mine.remove(chunk)) return;
                Key key = new Key(level, chunk); Lease lease = active.get(key);
                // Dropping the last ref removes both the ticket and the lease.
                if (lease != null && --lease.refs <= 0) drop(key, lease);
            }
        };
    }
    /**
     * Removes only this lease's ticket via its token. Callers iterating `active` must iterate a
     * copy, because this mutates the map.
     */
    private void drop(Key key, Lease lease) {
        key.level.getChunkSource().removeRegionTicket(TYPE, new ChunkPos(key.chunk.x(), key.chunk.z()), 2, lease.token);
        active.remove(key);
    }
    // Leases that no view holds and that are not refreshed for more than 40 game ticks are dropped.
    public void tick() {
        // A retained lease stays until its last `release`; if its ticket lapses meanwhile, `ready`
        // adds it again.
        for (var entry : new ArrayList<>(active.entrySet()))
            if (entry.getValue().refs <= 0 && entry.getKey().level.getGameTime() - entry.getValue().touched > 40) drop(entry.getKey(), entry.getValue());
    }
    /**
     * Clears everything keyed to the level so no entry outlives it.
     */
    public void unload(ServerLevel level) {
        for (var entry : new ArrayList<>(active.entrySet()))
            if (entry.getKey().level == level) drop(entry.getKey(), entry.getValue());
        disk.keySet().removeIf(key -> key.level == level);
        verifiedHalo.removeIf(key -> key.level == level);
    }
    @Override public void close() {
        // Set first, so `permitted`, `retain` and `ready` refuse during and after teardown.
        closed = true;
        for (var entry : new ArrayList<>(active.entrySet())) drop(entry.getKey(), entry.getValue());
        disk.clear(); verifiedHalo.clear();
    }
    @Override public Map<String, Object> diagnostics() {
        return Map.of("ticketKeys", active.size(),
                "ticketRefs", active.values().stream().mapToInt(lease -> lease.refs).sum(),
                "diskCache", disk.size(),
                "diskPending", disk.values().stream().filter(item -> !item.future.isDone()).count(),
                "verifiedHalo", verifiedHalo.size());
    }
}
