/*
 * Supplies rocket snapshots to far tracking: accepts picks NarRocket entities, and send packs a
 * batch into one MlrsFarPayload for a player.
 */
package com.example.servemlrs;

import com.trination.tnnet.track.FarExtensions;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Far-tracking provider that sends NAR rocket state to players. */
public final class MlrsFarServer implements FarExtensions.Provider {
    public static final MlrsFarServer INSTANCE = new MlrsFarServer();
    private long epoch;
    private MlrsFarServer() {}

    /**
     * Picks a fresh random epoch each server start; every payload carries it.
     */
    public void start() { epoch = UUID.randomUUID().getMostSignificantBits(); }
    @Override public boolean accepts(Entity entity) { return entity instanceof NarRocket; }

    @Override public void send(ServerPlayer player, long tick, List<Entity> batch) {
        // Players whose connection lacks the payload channel get nothing.
        if (!player.connection.hasChannel(MlrsFarPayload.TYPE)) return;
        List<MlrsFarPayload.Shot> shots = batch.stream().map(e -> {
            // The cast relies on batches holding only entities that accepts approved. The payload
            // constructor throws if a batch exceeds 64 shots or repeats an identity.
            NarRocket r = (NarRocket) e; Vec3 v = r.getDeltaMovement();
            return new MlrsFarPayload.Shot(r.getUUID(), r.getId(), r.getX(), r.getY(), r.getZ(),
                    v.x, v.y, v.z, r.flightLife(), r.paused());
        }).toList();
        PacketDistributor.sendToPlayer(player, new MlrsFarPayload(
                player.level().dimension().location().toString(), epoch, tick, shots));
    }
}
