/*
 * Keeps tickets held for exactly the chunks a rocket will cross in the next four ticks. `update`
 * validates the pose, traces the chunk grid with a DDA walk, retains new chunks all-or-nothing,
 * releases chunks left behind, and reports whether every path chunk is ready. A corridor refuses
 * updates more than 400 ticks after creation and must be closed to release what it holds.
 */
package com.example.servemlrs;

import java.util.HashSet;
import java.util.Set;

public final class Corridor implements AutoCloseable {
    public record Chunk(int x, int z) {}
    public interface Tickets {
        boolean retain(Chunk chunk);
        boolean ready(Chunk chunk);
        void release(Chunk chunk);
    }

    public static final int MAX_CHUNKS = 25, MAX_LIFE = 400;
    private final Tickets tickets; private final long born; private final Set<Chunk> held = new HashSet<>(); private boolean closed;

    public Corridor(Tickets tickets, long gameTime) { this.tickets = tickets; born = gameTime; }
    // Walks the chunk grid along the next four ticks of horizontal travel and holds tickets for exactly those chunks.
    public boolean update(double x, double z, double vx, double vz, long gameTime) {
        // Any NaN or infinite component makes the sum non-finite.
        if (closed || gameTime < born || gameTime - born > MAX_LIFE || !Double.isFinite(x + z + vx + vz)
                || Math.abs(x) > 30_000_000 || Math.abs(z) > 30_000_000) return false;
        // For example, vx = 10 gives dx = 40, a 4-tick segment spanning up to four chunks along x.
        double dx = vx * 4, dz = vz * 4; if (Math.hypot(vx, vz) > 24) return false;
        Set<Chunk> path = new HashSet<>(); int cx = chunkOf(x), cz = chunkOf(z), tx = chunkOf(x + dx), tz = chunkOf(z + dz);
        int stepX = vx > 0 ? 1 : vx < 0 ? -1 : 0, stepZ = vz > 0 ? 1 : vz < 0 ? -1 : 0;
        // Values are fractions of the segment at which the next boundary is crossed. For example,
        // x = 10 and vx = 2 give dx = 8 and (16 − 10) / 8 = 0.75, and each further boundary adds a
        // stride of 16 / 8 = 2.
        double nextX = stepX == 0 ? Double.POSITIVE_INFINITY : ((stepX > 0 ? (cx + 1) * 16.0 : cx * 16.0) - x) / dx;
        double nextZ = stepZ == 0 ? Double.POSITIVE_INFINITY : ((stepZ > 0 ? (cz + 1) * 16.0 : cz * 16.0) - z) / dz;
        double strideX = stepX == 0 ? Double.POSITIVE_INFINITY : 16.0 / Math.abs(dx);
        double strideZ = stepZ == 0 ? Double.POSITIVE_INFINITY : 16.0 / Math.abs(dz);
        path.add(new Chunk(cx, cz));
        // The 32-step cap bounds the walk if floating-point error overshoots the target chunk.
        for (int i = 0; (cx != tx || cz != tz) && i < 32; i++) {
            // On an exact corner crossing the line touches both side chunks, so both are added
            // before moving diagonally.
            if (Math.abs(nextX - nextZ) < 1e-10) {
                path.add(new Chunk(cx + stepX, cz)); path.add(new Chunk(cx, cz + stepZ));
                cx += stepX; cz += stepZ; nextX += strideX; nextZ += strideZ;
            } else if (nextX < nextZ) { cx += stepX; nextX += strideX; }
            else { cz += stepZ; nextZ += strideZ; }
            path.add(new Chunk(cx, cz)); if (path.size() > MAX_CHUNKS) return false;
        }
        // Ending outside the target chunk means the walk failed, and the update is refused.
        if (cx != tx || cz != tz) return false;
        Set<Chunk> added = new HashSet<>();
        try {
            // Only chunks not already held are retained. On refusal, only this call's additions
            // are released and `held` stays unchanged.
            for (Chunk chunk : path) if (!held.contains(chunk)) {
                if (!tickets.retain(chunk)) { added.forEach(tickets::release); return false; }
                added.add(chunk);
            }
        } catch (RuntimeException e) { added.forEach(tickets::release); throw e; }
        // New chunks are retained before old ones are released; afterwards `held` equals `path`.
        held.addAll(added); for (var it = held.iterator(); it.hasNext();) { Chunk chunk = it.next(); if (!path.contains(chunk)) { tickets.release(chunk); it.remove(); } }
        // `allMatch` stops at the first unready chunk, so later chunks are not refreshed by
        // `ready` in this call.
        return path.stream().allMatch(tickets::ready);
    }
    /**
     * Converts a block coordinate to a chunk coordinate, rounding down, e.g. -1 → -1.
     */
    private static int chunkOf(double value) { return (int) Math.floor(value / 16); }
    public int held() { return held.size(); }
    @Override public void close() { if (!closed) { closed = true; held.forEach(tickets::release); held.clear(); } }
}
