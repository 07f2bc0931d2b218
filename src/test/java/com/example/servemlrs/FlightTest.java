/*
 * Tests an MLRS truck in a live session, using the helpers in Play. It covers salvo timing and
 * every way a salvo ends, rockets that move only while their chunks are held and ready, far-rocket
 * batches sent to clients that have the payload channel, and the ChunkRoutes gate with its disk
 * cache, ticket leases, cap, expiry, unload and close. NEVER_READY grants every ticket but never
 * reports a chunk ready, so a rocket attached to it stays paused.
 */
package com.example.servemlrs;

import static com.example.servemlrs.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.servemlrs.client.MlrsFarClient;

import example.Session;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FlightTest {
    final Session.World w = Session.start();
    @AfterEach void stop() { w.stop(); }
    static final Corridor.Tickets NEVER_READY = new Corridor.Tickets() {
        public boolean retain(Corridor.Chunk c) { return true; } public boolean ready(Corridor.Chunk c) { return false; } public void release(Corridor.Chunk c) {} };
    /**
     * This counts every item in every slot, whatever the item is.
     */
    int ammo(MlrsTruckEntity t) { int n = 0; for (int i = 0; i < t.getContainerSize(); i++) n += t.getItem(i).getCount(); return n; }
    /**
     * A salvo is asked for at 300, 40 and the helper waits up to 600 ticks for the first shot or
     * an early end. It then runs midway and waits up to 1200 ticks for the end, so midway strikes
     * after the first shot and can interrupt the salvo.
     */
    String salvo(MlrsTruckEntity t, Runnable midway) { act(t, 1, 300, 40); tickUntil(w, () -> !diag(t, "fired").equals(0) || !diag(t, "reason").equals("running"), 600); midway.run(); tickUntil(w, () -> !diag(t, "reason").equals("running"), 1200); return (String) diag(t, "reason"); }

    @Test void salvoFiresEveryTenTicksAndEndsWithItsReason() { // job 8
        // times records the game time at which each of the first two rockets joins, and n counts
        // how many have been recorded.
        MlrsTruckEntity t = ridden(w, 30); long[] times = new long[2]; int[] n = {0};
        Consumer<EntityJoinLevelEvent> clock = e -> { if (e.getEntity() instanceof NarRocket && n[0] < 2) times[n[0]++] = w.level().getGameTime(); };
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, clock);
        try { assertEquals("complete", salvo(t, () -> {})); } finally { NeoForge.EVENT_BUS.unregister(clock); }
        // Of 30 rockets, 24 are fired and 6 stay, and the two first launches must be at least 10
        // ticks apart.
        assertEquals(24, diag(t, "fired")); assertEquals(6, ammo(t)); assertTrue(times[1] - times[0] >= 10);
        // Once every rocket has landed, the truck must hold no flight reservations and no ticket
        // references.
        tickUntil(w, () -> rockets(w).isEmpty(), 600); assertEquals(0, diag(t, "flightReservations")); assertEquals(0, diag(t, "ticketRefs"));
        // The 20-tick pauses between salvos outlast the 10-tick cooldown that begin keeps after
        // the last shot.
        tickUntil(w, () -> false, 20);
        // The 30 rockets sit in slot 0 as one stack, so clearing it after the first shot ends the
        // salvo with "empty" and one rocket fired.
        assertEquals("empty", salvo(t, () -> t.setItem(0, ItemStack.EMPTY))); assertEquals(1, diag(t, "fired"));
        t.setItem(0, new ItemStack(Session.ammo.get(), 10)); tickUntil(w, () -> false, 20);
        assertEquals("operator/movement", salvo(t, () -> t.setDeltaMovement(new Vec3(0.5, 0, 0)))); tickUntil(w, () -> false, 20);
        // A border 200 wide leaves the target at 300, 40 outside it. The salvo is expected to give
        // up with "preparation timeout", after which the border is widened again.
        w.level().getWorldBorder().setSize(200); assertEquals("preparation timeout", salvo(t, () -> {})); w.level().getWorldBorder().setSize(6e7);
        // One listener cancels each rocket's join and the other throws while it joins; either must
        // end the salvo with "admission/chunks/spawn".
        for (Consumer<EntityJoinLevelEvent> spoil : List.<Consumer<EntityJoinLevelEvent>>of(e -> { if (e.getEntity() instanceof NarRocket) e.setCanceled(true); },
                e -> { if (e.getEntity() instanceof NarRocket) throw new IllegalStateException("spawn"); })) {
            NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, spoil);
            try { assertEquals("admission/chunks/spawn", salvo(t, () -> {})); } finally { NeoForge.EVENT_BUS.unregister(spoil); }
            // Ammo stays at 9, the count left after the movement case fired one of the ten, so a
            // failed spawn is expected to use up no rocket and leave no reservation or ticket
            // behind.
            assertEquals(9, ammo(t)); assertEquals(0, diag(t, "fired")); assertEquals(0, diag(t, "flightReservations")); assertEquals(0, diag(t, "ticketRefs"));
        }
    }

    @Test void rocketFliesOnlyThroughReadyChunksAndLands() { // job 9
        // Mode 0 fires one rocket, and the test waits up to 600 ticks for it to appear.
        MlrsTruckEntity t = ridden(w, 1); act(t, 0, 300, 40); tickUntil(w, () -> !rockets(w).isEmpty(), 600);
        NarRocket r = rockets(w).get(0); boolean paused = false;
        while (!r.isRemoved()) { Vec3 before = r.position(); w.tick(); paused |= r.paused();
            // On each tick the rocket must either be paused with position() returning the same
            // object as before, or have moved while the truck holds at least one ticket.
            if (!r.isRemoved()) { assertEquals(r.paused(), before == r.position()); assertTrue(r.paused() || (int) diag(t, "ticketRefs") > 0); } }
        // The rocket must have paused at least once and landed at height 64. It must be within
        // 16.5 blocks of the target: a salvo offset is at most 16 blocks, plus the half block.
        assertTrue(paused); assertTrue(r.resolved()); assertEquals(64, r.getY(), 1e-9); assertTrue(Math.hypot(r.getX() - 300, r.getZ() - 40) <= 16.5);
        assertEquals(0, diag(t, "ticketRefs")); assertEquals(0, diag(t, "flightReservations"));
        // A rocket with no corridor attached is removed on its first tick without moving.
        NarRocket bare = MlrsMod.NAR.get().create(w.level()); bare.setPos(new Vec3(0, 100, 0)); w.level().addFreshEntity(bare); w.tick();
        assertTrue(bare.isRemoved()); assertEquals(100, bare.getY());
        NarRocket stuck = MlrsMod.NAR.get().create(w.level()); stuck.setPos(new Vec3(0, 100, 0)); stuck.setDeltaMovement(new Vec3(1, 0, 0));
        // stuck has a reservation and a corridor that is never ready. It must stay paused for 40
        // ticks and be removed on the 41st tick, which also frees its reservation.
        FlightBudget budget = new FlightBudget(); budget.reserve(stuck.getUUID(), UUID.randomUUID(), 0); stuck.attach(new Corridor(NEVER_READY, w.level().getGameTime()), budget);
        w.level().addFreshEntity(stuck); tickUntil(w, () -> false, 40); assertFalse(stuck.isRemoved()); assertTrue(stuck.paused());
        w.tick(); assertTrue(stuck.isRemoved()); assertEquals(0, budget.size());
    }

    @Test void farServerSendsRocketsToPlayersWithTheChannel() { // job 10
        // Waiting until the tick count modulo 5 is 1 puts the next tick where a batch is expected.
        // The tick after that is expected to send none.
        tickUntil(w, () -> w.server().getTickCount() % 5 == 1, 5);
        NarRocket r = MlrsMod.NAR.get().create(w.level()); r.setPos(new Vec3(50, 100, 0)); r.attach(new Corridor(NEVER_READY, 0), new FlightBudget());
        int before = PacketDistributor.DELIVERED.getOrDefault(MlrsFarPayload.TYPE.id(), 0);
        w.level().addFreshEntity(r); w.tick(); assertEquals(before + 1, PacketDistributor.DELIVERED.get(MlrsFarPayload.TYPE.id()));
        // The client track must carry the rocket's x of 50 and its entity id.
        var track = MlrsFarClient.get(r.getUUID()); assertEquals(50, track.shot.x()); assertEquals(r.getId(), track.shot.id());
        w.tick(); assertEquals(before + 1, PacketDistributor.DELIVERED.get(MlrsFarPayload.TYPE.id()));
        // Removing the registered channel makes the player look like a client without it, so send
        // must deliver nothing. The finally block puts the channel back for later tests.
        var channel = PayloadRegistrar.TO_CLIENT.remove(MlrsFarPayload.TYPE.id());
        try { MlrsFarServer.INSTANCE.send(w.player(), 1, List.of(r)); } finally { PayloadRegistrar.TO_CLIENT.put(MlrsFarPayload.TYPE.id(), channel); }
        assertEquals(before + 1, PacketDistributor.DELIVERED.get(MlrsFarPayload.TYPE.id()));
    }

    @Test void chunkRoutesGateLeaseAndForget() { // ChunkRoutes: read quota, halo cache, leases, cap, expiry, unload, close
        MlrsTruckEntity t = ridden(w, 0); ChunkRoutes routes = new ChunkRoutes(); BlockPos far = new BlockPos(300, 64, 44);
        // The first check is refused and leaves 4 chunks in the disk cache; an immediate repeat
        // leaves the count at 4.
        assertFalse(routes.permitted(w.level(), w.player(), t, far)); assertEquals(4, routes.diagnostics().get("diskCache"));
        assertFalse(routes.permitted(w.level(), w.player(), t, far)); assertEquals(4, routes.diagnostics().get("diskCache"));
        // The route is expected to open after more than 50 ticks but within 400.
        int ticks = tickUntil(w, () -> routes.permitted(w.level(), w.player(), t, far), 400); assertTrue(ticks > 50 && ticks < 400);
        assertEquals(1, routes.diagnostics().get("ticketKeys")); int halo = (int) routes.diagnostics().get("verifiedHalo"); assertTrue(halo > 0);
        // A target at z 900 is refused.
        assertFalse(routes.permitted(w.level(), w.player(), t, new BlockPos(300, 64, 900)));
        var view = routes.tickets(w.level(), UUID.randomUUID()); var near = new Corridor.Chunk(1, 0); var away = new Corridor.Chunk(60, 60);
        // For a chunk near the origin, the first retain succeeds but the chunk is not ready yet. A
        // second retain is refused, and after that the chunk reports ready.
        assertFalse(view.ready(near)); assertTrue(view.retain(near)); assertFalse(view.retain(near)); assertTrue(view.ready(near));
        // A chunk at 60, 60 cannot be retained, and the gate now holds 2 ticket keys.
        assertFalse(view.retain(away)); assertEquals(2, routes.diagnostics().get("ticketKeys"));
        // Asking for 17 by 8 chunks, 136 in all, on each of 120 ticks must stop at the cap of 128
        // keys.
        tickUntil(w, () -> { for (int x = -8; x <= 8; x++) for (int z = 1; z <= 8; z++) view.retain(new Corridor.Chunk(x, z)); return false; }, 120);
        assertEquals(128, routes.diagnostics().get("ticketKeys"));
        // A second release of the same chunk must not drop another key.
        view.release(near); view.release(near); assertEquals(127, routes.diagnostics().get("ticketKeys"));
        // After 41 more ticks, routes.tick() expires one more key, and the level must then show no
        // tickets.
        tickUntil(w, () -> false, 41); routes.tick(); assertEquals(126, routes.diagnostics().get("ticketKeys")); assertEquals(0, w.level().getChunkSource().ticketCount());
        assertTrue(view.retain(near)); routes.unload(w.level());
        // unload empties the keys, the disk cache and the verified halo.
        assertEquals(0, routes.diagnostics().get("ticketKeys")); assertEquals(0, routes.diagnostics().get("diskCache")); assertEquals(0, routes.diagnostics().get("verifiedHalo"));
        var other = routes.tickets(w.level(), UUID.randomUUID()); assertTrue(other.retain(near)); routes.close();
        // After close, the view that was handed out no longer reports ready and new views cannot
        // retain. The level holds no tickets, and the far target stays refused.
        assertEquals(0, w.level().getChunkSource().ticketCount()); assertFalse(other.ready(near)); assertFalse(routes.tickets(w.level(), UUID.randomUUID()).retain(near));
        assertFalse(routes.permitted(w.level(), w.player(), t, far));
    }

    @Test void chunkRoutesReadChunksAgainOnceGeneratedOrWhenTheCacheIsFull() { // ChunkRoutes: disk cache refresh and eviction
        MlrsTruckEntity t = ridden(w, 0); ChunkRoutes routes = new ChunkRoutes(); BlockPos edge = new BlockPos(8, 64, 640);
        // At z 640 the halo reaches past the chunks generated at start, so the route stays closed
        // for all 300 ticks.
        assertEquals(300, tickUntil(w, () -> routes.permitted(w.level(), w.player(), t, edge), 300)); // its halo reaches past the generated chunks
        // The region ticket makes the level generate chunks out to chunk row 49, so the gate must
        // read them again.
        w.level().getChunkSource().addRegionTicket(TicketType.create("explore", Integer::compare, 1), new ChunkPos(0, 49), 10, 0);
        // Three ticks later the chunk is still not loaded, yet the route is expected to open
        // within 300 ticks.
        tickUntil(w, () -> false, 3); assertNull(w.level().getChunkSource().getChunkNow(0, 49));
        assertTrue(tickUntil(w, () -> routes.permitted(w.level(), w.player(), t, edge), 300) < 300);
        // Eight bearings 45 degrees apart at 600 blocks each must open within 600 ticks. This
        // cycles the disk cache through more chunks than it keeps.
        for (int a = 0; a < 360; a += 45) { BlockPos target = new BlockPos((int) (600 * Math.sin(Math.toRadians(a))), 64, (int) (600 * Math.cos(Math.toRadians(a))));
            assertTrue(tickUntil(w, () -> routes.permitted(w.level(), w.player(), t, target), 600) < 600, "bearing " + a); }
    }
}
