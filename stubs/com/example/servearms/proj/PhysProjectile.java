// Replacement of the servearms mod: the base of its projectiles. A server tick moves it (serverMove) until an impact or its life
// ends; a client tick runs its effects (clientFx).
package com.example.servearms.proj;

import com.example.servearms.ArmsMod;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public abstract class PhysProjectile extends Entity {
    private static final Map<UUID, Deque<Long>> ADMITTED = new HashMap<>();
    protected int life; private FlightPhase phase = FlightPhase.BOOST; private boolean resolved;
    private UUID owner; private Entity launcher; private String country;
    protected PhysProjectile(EntityType<? extends PhysProjectile> type, Level level) { super(type, level); }
    /** Admits at most 32 launches per owner in any second. */
    public static boolean admit(UUID owner) {
        long now = System.nanoTime(); Deque<Long> times = ADMITTED.computeIfAbsent(owner, k -> new ArrayDeque<>());
        while (!times.isEmpty() && now - times.peekFirst() > 1_000_000_000L) times.pollFirst();
        if (times.size() >= 32) return false;
        times.addLast(now); return true;
    }
    public void setup(Player player, Entity launcher, String country) { owner = player.getUUID(); this.launcher = launcher; this.country = country; }
    public abstract ProjProps props();
    protected abstract String weaponId();
    protected abstract void serverMove(ServerLevel level);
    protected abstract void clientFx(Vec3 velocity);
    protected void setPhase(FlightPhase phase) { this.phase = phase; }
    public boolean resolved() { return resolved; }
    /** Ends the flight without an impact. */
    protected void quiet() { resolved = true; discard(); }
    /** Walks the segment to `to` in half-block steps; at the first point in the terrain or in another entity the impact resolves there. */
    protected boolean sweep(Level level, Vec3 to) {
        Vec3 from = position(), step = to.subtract(from); int n = Math.max(1, (int) Math.ceil(Math.sqrt(step.lengthSqr()) / 0.5));
        for (int i = 1; i <= n; i++) {
            Vec3 p = from.add(step.scale((double) i / n)); int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(p.x), (int) Math.floor(p.z));
            if (p.y <= ground) { resolve(new Vec3(p.x, ground, p.z), null); return true; }
            for (Entity e : level.getEntities()) if (hits(e, p)) { resolve(p, e); return true; }
        }
        return false;
    }
    private boolean hits(Entity e, Vec3 p) {
        if (e == this || e == launcher || e.getUUID().equals(owner) || e instanceof PhysProjectile || e.isRemoved()) return false;
        float half = e.getType().width() / 2;
        return Math.abs(p.x - e.getX()) <= half && Math.abs(p.z - e.getZ()) <= half && p.y >= e.getY() && p.y <= e.getY() + e.getType().height();
    }
    private void resolve(Vec3 at, Entity hit) {
        setPos(at); resolved = true;
        ArmsMod.LOGGER.debug("[{}] impact at {} on {} (country {}, phase {})", weaponId(), at, hit == null ? "terrain" : hit.getType(), country, phase);
        discard();
    }
    protected void advance(Vec3 to, Vec3 velocity, Vec3 heading) { setPos(to); setDeltaMovement(velocity); setYRot((float) Math.toDegrees(Math.atan2(-heading.x, heading.z))); }
    @Override public void tick() {
        if (level().isClientSide) { clientFx(getDeltaMovement()); return; }
        if (++life > props().life()) { quiet(); return; }
        serverMove((ServerLevel) level());
    }
}
