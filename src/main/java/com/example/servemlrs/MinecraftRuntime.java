/*
 * Links the truck to the world. `ready` checks the route and aims the truck with a ballistic
 * solution. `launch` repeats those checks, reserves a flight slot, opens a corridor for the first
 * four ticks of flight, spawns the rocket and takes one round of ammo. Each failure path undoes
 * earlier steps: the corridor is closed, the reservation released, the ammo restored and the
 * rocket discarded.
 */
package com.example.servemlrs;

import com.example.servearms.ArmsMod;
import com.example.servearms.proj.PhysProjectile;
import com.example.serveradar.RadarApi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class MinecraftRuntime implements MlrsTruckEntity.Runtime {
    public interface Routes {
        boolean permitted(ServerLevel level, ServerPlayer player, MlrsTruckEntity truck, BlockPos salvoTarget);
        Corridor.Tickets tickets(ServerLevel level, UUID rocket);
        default Map<String, Object> diagnostics() { return Map.of(); }
    }

    /**
     * The entity type is resolved only when a rocket is created.
     */
    private final Supplier<EntityType<NarRocket>> type; private final Routes routes;
    private final FlightBudget budget = new FlightBudget();
    public MinecraftRuntime(Supplier<EntityType<NarRocket>> type, Routes routes) { this.type = type; this.routes = routes; }
    @Override public boolean ready(MlrsTruckEntity truck, ServerPlayer player, Salvo.Point target) {
        if (!(truck.level() instanceof ServerLevel level)
                || !routes.permitted(level, player, truck, BlockPos.containing(target.x(), truck.getY(), target.z()))) return false;
        // Aims at the top motion-blocking block of the target column.
        double targetY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(target.x()), (int) Math.floor(target.z()));
        // The muzzle is 3 blocks above the truck, the same origin `launch` uses.
        var solution = GameBallistics.solve(truck.getX(), truck.getY() + 3, truck.getZ(), target.x(), targetY, target.z());
        return solution != null && truck.aim(solution.yaw(), solution.elevation());
    }
    @Override public boolean launch(MlrsTruckEntity truck, ServerPlayer player, Salvo.Point target, int turn) {
        // Being stationary is required only to fire, not to aim.
        if (!(truck.level() instanceof ServerLevel level) || !truck.authorized(player.getUUID()) || !truck.stationary()) return false;
        BlockPos targetPos = BlockPos.containing(target.x(), truck.getY(), target.z());
        if (!routes.permitted(level, player, truck, targetPos) || !level.hasChunkAt(targetPos)
                || !PhysProjectile.admit(player.getUUID())) return false;
        double targetY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, targetPos.getX(), targetPos.getZ());
        Vec3 muzzle = truck.position().add(0, 3, 0);
        var solution = GameBallistics.solve(muzzle.x, muzzle.y, muzzle.z, target.x(), targetY, target.z());
        if (solution == null) return false;
        NarRocket rocket = type.get().create(level);
        // The reservation is keyed by the new rocket's id and counts toward the 2-per-tick limit.
        if (rocket == null || !budget.reserve(rocket.getUUID(), player.getUUID(), level.getGameTime())) return false;
        Corridor corridor = null;
        try {
            corridor = new Corridor(routes.tickets(level, rocket.getUUID()), level.getGameTime());
            Vec3 motion = new Vec3(solution.vx(), solution.vy(), solution.vz());
            // Nothing is attached to the rocket yet, so the corridor and reservation are undone
            // here.
            if (!corridor.update(muzzle.x, muzzle.z, motion.x, motion.z, level.getGameTime())) {
                corridor.close(); budget.release(rocket.getUUID()); return false;
            }
            rocket.setPos(muzzle); rocket.setDeltaMovement(motion); rocket.setup(player, truck, RadarApi.countryOf(player));
            rocket.attach(corridor, budget);
            int index = truck.ammoSlot(); if (index < 0) { rocket.discard(); return false; }
            // The copy is taken before removal so the exact stack can be restored.
            ItemStack spent = truck.getItem(index).copy();
            // The ammo is restored if the rocket fails to spawn.
            truck.removeItem(index, 1); boolean spawned = false;
            // `finally` also runs if `addFreshEntity` throws; the catch below then closes the
            // corridor and releases the reservation.
            try { spawned = level.addFreshEntity(rocket); return spawned; }
            finally { if (!spawned) { truck.setItem(index, spent); rocket.discard(); } truck.setChanged(); }
        } catch (RuntimeException e) {
            if (corridor != null) corridor.close(); rocket.discard(); budget.release(rocket.getUUID());
            ArmsMod.LOGGER.warn("[mlrs] rejected launch exception; no queue continuation", e);
            return false;
        }
    }
    /**
     * Drops all reservations and resets the per-tick count.
     */
    public void stop() { budget.clear(); }

    @Override public Map<String, Object> diagnostics() {
        LinkedHashMap<String, Object> out = new LinkedHashMap<>(routes.diagnostics());
        out.put("flightReservations", budget.size());
        return out;
    }
}
