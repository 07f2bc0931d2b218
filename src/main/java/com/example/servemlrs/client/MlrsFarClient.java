/*
 * Keeps client-side tracks of far rocket shots, keyed by UUID. Server batches arrive through
 * accept, and live NarRocket entities report through nativeTick. Positions are extrapolated from
 * each shot's last known state with FarTrajectory. A correction offset, which fades over five
 * ticks, hides the jump when a new batch moves a track. All state is static and is reset whenever
 * the client level object changes, which is why every entry point calls checkWorld first. The
 * renderer, loop sound and entity renderer read the results through fresh, managed, position and
 * velocity.
 */
package com.example.servemlrs.client;

import com.example.servemlrs.FarTrajectory;
import com.example.servemlrs.MlrsFarPayload;
import com.example.servemlrs.NarRocket;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public final class MlrsFarClient {
    public static final class Entry {
        /**
         * tick is the time the shot state refers to: the server tick for batch data, client game
         * time for entity data. lastSeen is client game time.
         */
        public MlrsFarPayload.Shot shot; public long tick, lastSeen; public Vec3 correction = Vec3.ZERO;
        public double correctionTick; public NarRocket nativeEntity; boolean sound, managed;
        Entry(MlrsFarPayload.Shot s, long t, long seen) { shot = s; tick = t; lastSeen = seen; }
    }
    /**
     * Insertion order matters here, because trim evicts the earliest-inserted UUID first.
     */
    private static final Map<UUID, Entry> ENTRIES = new LinkedHashMap<>();
    /**
     * world is compared by identity only. batchTick at MIN_VALUE means no batch has been accepted
     * in the current epoch, and epoch null means none has been seen yet.
     */
    private static Object world; private static long batchTick = Long.MIN_VALUE; private static Long epoch;
    /**
     * Holds at most eight earlier epochs; when it is full, it is emptied in one step before the
     * next epoch is added.
     */
    private static final Set<Long> RETIRED = new HashSet<>();
    private MlrsFarClient() {} private static long now() { ClientLevel level = Minecraft.getInstance().level; return level == null ? 0 : level.getGameTime(); }
    public static void checkWorld() {
        // Leaving a level, which sets it to null, or switching to another level object clears
        // every track and epoch record.
        ClientLevel level = Minecraft.getInstance().level; if (world == level) return; ENTRIES.clear(); batchTick = Long.MIN_VALUE; epoch = null; RETIRED.clear(); world = level;
    }
    public static void accept(MlrsFarPayload p) {
        // Batches for another dimension are ignored by comparing the level's dimension id string
        // with the payload's.
        checkWorld(); if (world == null || !Minecraft.getInstance().level.dimension().location().toString().equals(p.dimension())) return;
        if (epoch == null || epoch != p.epoch()) {
            // Ignoring retired epochs stops a late packet from an older epoch from wiping the
            // tracks of the current one.
            if (RETIRED.contains(p.epoch())) return; if (epoch != null) { if (RETIRED.size() >= 8) RETIRED.clear(); RETIRED.add(epoch); }
            epoch = p.epoch(); ENTRIES.clear(); batchTick = Long.MIN_VALUE;
        }
        // Only strictly older batches are dropped, so a batch with the same server tick is still
        // applied.
        if (p.serverTick() < batchTick) return; batchTick = p.serverTick(); Set<UUID> seen = new HashSet<>(); long now = now();
        for (MlrsFarPayload.Shot shot : p.shots()) {
            // The old displayed position is captured before the shot is overwritten, so the
            // correction can bridge from it.
            seen.add(shot.uuid()); Entry e = ENTRIES.get(shot.uuid()); Vec3 old = e == null ? null : position(e, now);
            if (e == null) { e = new Entry(shot, p.serverTick(), now); ENTRIES.put(shot.uuid(), e); }
            e.shot = shot; e.tick = p.serverTick(); e.lastSeen = now; e.managed = true; Vec3 raw = positionRaw(e, now);
            // With correction = old − raw, the track is drawn at its old spot at this tick and
            // then slides to the new path. For example, old x=100 and raw x=103 give −3, which at
            // two ticks later with fade 0.6 is −1.8. A gap over 64 blocks snaps instead.
            e.correction = old == null ? Vec3.ZERO : old.subtract(raw); if (e.correction.lengthSqr() > 64.0*64.0) e.correction = Vec3.ZERO;
            e.correctionTick = now; startSound(shot.uuid(), e);
        }
        // Entries missing from this batch lose server management; drop them unless a live native entity still backs them
        ENTRIES.entrySet().removeIf(en -> { if (seen.contains(en.getKey())) return false; en.getValue().managed = false;
                return en.getValue().nativeEntity == null || en.getValue().nativeEntity.isRemoved(); });
        trim();
    }
    public static void nativeTick(NarRocket rocket) {
        // A rocket with no entry gets one built from its current position, velocity and flight
        // life, with paused false.
        checkWorld(); long now = now(); Entry e = ENTRIES.get(rocket.getUUID());
        if (e == null) { Vec3 v = rocket.getDeltaMovement(); e = new Entry(new MlrsFarPayload.Shot(rocket.getUUID(), rocket.getId(), rocket.getX(),
                rocket.getY(), rocket.getZ(), v.x, v.y, v.z, rocket.flightLife(), false), now, now); ENTRIES.put(rocket.getUUID(), e); trim(); }
        e.nativeEntity = rocket;
        // The entity takes over when the server does not manage it, the last batch is more than 15
        // ticks old, or no batch exists in this epoch. In that case the baseline is rebuilt from
        // the entity on every tick.
        if (!e.managed || now - e.lastSeen > 15 || batchTick == Long.MIN_VALUE) {
            e.managed = false; Vec3 v = rocket.getDeltaMovement();
            e.shot = new MlrsFarPayload.Shot(rocket.getUUID(), rocket.getId(), rocket.getX(), rocket.getY(), rocket.getZ(), v.x, v.y, v.z, rocket.flightLife(), false);
            e.tick = now; e.lastSeen = now; e.correction = Vec3.ZERO;
        }
        startSound(rocket.getUUID(), e);
    }
    private static void startSound(UUID id, Entry e) {
        // The sound flag ensures that each entry starts only one loop sound, however often it is
        // refreshed.
        if (!e.sound) { e.sound = true; MlrsLoopSound.start(id, e); }
    }
    /**
     * Evicts entries in insertion order until 64 remain.
     */
    private static void trim() { while (ENTRIES.size() > 64) ENTRIES.remove(ENTRIES.keySet().iterator().next()); }
    public static void tick() {
        checkWorld(); long now = now();
        // A removed entity is unlinked while the server still manages its entry, so the removal
        // test below does not discard a track that is still live.
        for (Entry e : ENTRIES.values()) if (e.nativeEntity != null && e.nativeEntity.isRemoved() && fresh(e)) e.nativeEntity = null;
        // Entries are dropped when they are unseen for over 60 ticks, when they are backed only by
        // a removed entity, or when flight life plus elapsed ticks exceeds 400.
        ENTRIES.entrySet().removeIf(e -> now - e.getValue().lastSeen > 60 || e.getValue().nativeEntity != null && e.getValue().nativeEntity.isRemoved() ||
                e.getValue().shot.life() + Math.max(0, now - e.getValue().tick) > 400);
    }
    public static boolean fresh(Entry e) { return e.managed && now() - e.lastSeen <= 15; }
    /**
     * Searches by numeric entity id with a linear scan over all entries.
     */
    public static boolean managed(int id) { for (Entry e : ENTRIES.values()) if (e.shot.id() == id && fresh(e)) return true; return false; }
    public static boolean managed(UUID id) { Entry e = ENTRIES.get(id); return e != null && fresh(e); } public static Collection<Entry> entries() { return ENTRIES.values(); }
    public static Entry get(UUID id) { return ENTRIES.get(id); }
    /**
     * Elapsed time is clamped at zero, so a baseline tick ahead of the clock yields the start
     * position.
     */
    private static Vec3 positionRaw(Entry e, double now) { var s = e.shot; FarTrajectory.Pose p = FarTrajectory.at(s.x(), s.y(), s.z(), s.vx(), s.vy(), s.vz(),
            Math.max(0, now - e.tick), s.paused()); return new Vec3(p.x(), p.y(), p.z()); }
    public static Vec3 position(Entry e, double now) {
        // fade is 1 at the correction tick, 0.6 two ticks later and 0 from five ticks on. For
        // example, 2.5 ticks gives 0.5.
        double fade = Math.max(0, 1 - (now - e.correctionTick) / 5.0); return positionRaw(e, now).add(e.correction.scale(fade));
    }
    public static Vec3 velocity(Entry e, double now) {
        var s = e.shot; FarTrajectory.Pose p = FarTrajectory.at(s.x(), s.y(), s.z(), s.vx(), s.vy(), s.vz(), Math.max(0, now - e.tick), s.paused());
        return new Vec3(p.vx(), p.vy(), p.vz());
    }
}
