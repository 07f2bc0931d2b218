package com.example.servemlrs.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.serveconomyvisual.TMapScreen;
import com.example.servemlrs.*;
import com.mojang.blaze3d.vertex.PoseStack;
import example.Session;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Vector3f;
import org.junit.jupiter.api.*;

class ClientTest {
    static final String OW = "minecraft:overworld"; final Minecraft mc = Minecraft.getInstance(); Session.World w;
    @BeforeEach void up() { w = Session.start(); mc.player.setPos(0.5, 64, 0.5); MlrsFarClient.checkWorld(); mc.getSoundManager().tick(); mc.renderBuffers().bufferSource().pending.clear(); }
    @AfterEach void down() { mc.setScreen(null); w.stop(); }
    static MlrsFarPayload.Shot s(UUID u, int id, double x, double y, double z, double vx, double vy, double vz) { return new MlrsFarPayload.Shot(u, id, x, y, z, vx, vy, vz, 0, false); }
    static void acc(String d, long ep, long t, MlrsFarPayload.Shot... s) { MlrsFarClient.accept(new MlrsFarPayload(d, ep, t, List.of(s))); }
    long now() { return mc.level.getGameTime(); }
    static void eq(double x, double y, double z, double ex, double ey, double ez) { assertEquals(ex, x, 1e-5); assertEquals(ey, y, 1e-5); assertEquals(ez, z, 1e-5); }
    long loops() { return mc.getSoundManager().playing().stream().filter(x -> x instanceof MlrsLoopSound).count(); }
    @SuppressWarnings("unchecked") static <T extends Entity> EntityRenderer<T> rend(EntityType<T> t) { return (EntityRenderer<T>) Session.renderers.providers.get(t).create(new EntityRendererProvider.Context()); }

    @Test void screen() throws Exception { // Job 6: the console opens, picks a target, launches and cancels through Act nonces
        var p = w.player(); MlrsTruckEntity t = Session.parkedTruck(w, MlrsMod.TRUCK.get(), 24); p.startRiding(t);
        assertEquals(1, w.server().getCommands().getDispatcher().execute("mlrs", p.createCommandSourceStack()));
        MlrsScreen c = assertInstanceOf(MlrsScreen.class, mc.screen); List<Button> b = c.children();
        assertFalse(b.get(1).active); assertFalse(b.get(2).active); long n = t.nextRequestNonce();
        Session.click(b.get(0)); assertEquals(n + 1, t.nextRequestNonce()); TMapScreen m = assertInstanceOf(TMapScreen.class, mc.screen);
        m.mouseClicked(m.width / 2.0 + 300.5 / m.scale(), m.height / 2.0 + 40.5 / m.scale(), 0); assertSame(c, mc.screen); b = c.children();
        assertTrue(b.get(1).active); assertTrue(b.get(2).active); int d = PacketDistributor.DELIVERED.getOrDefault(MlrsNet.Act.TYPE.id(), 0);
        Session.click(b.get(2)); assertEquals(d + 1, PacketDistributor.DELIVERED.get(MlrsNet.Act.TYPE.id()));
        assertEquals(n + 2, t.nextRequestNonce()); assertEquals("running", t.diagnostics().get("reason")); assertEquals(24, t.diagnostics().get("remaining"));
        c.onClose(); assertEquals("cancel", t.diagnostics().get("reason")); assertEquals(n + 3, t.nextRequestNonce()); assertNull(mc.screen);
    }

    @Test void farTracking() { // Job 12: client far tracks: filters, epochs, correction fade, pruning, velocity, native entries
        for (int i = 0; i < 20; i++) mc.level.tick();
        long n = now(); UUID a = UUID.randomUUID(), b = UUID.randomUUID(); var A = s(a, 11, 100, 70, 0, 1, .5, 0); var B = s(b, 12, 0, 70, 100, 0, 0, 1);
        acc(OW, 1, n, A); var e = MlrsFarClient.get(a); assertNotNull(e); assertTrue(MlrsFarClient.managed(a)); assertTrue(MlrsFarClient.managed(11));
        acc("minecraft:the_nether", 1, n, B); assertNull(MlrsFarClient.get(b)); assertSame(e, MlrsFarClient.get(a));
        acc(OW, 1, n - 1, B); assertNull(MlrsFarClient.get(b)); assertSame(e, MlrsFarClient.get(a));
        Vec3 old = MlrsFarClient.position(e, n); var A2 = s(a, 11, 103, 70, 0, 1, .5, 0); acc(OW, 1, n, A2); assertSame(A2, e.shot);
        Vec3 q = MlrsFarClient.position(e, n); eq(q.x, q.y, q.z, old.x, old.y, old.z);
        var f = FarTrajectory.at(103, 70, 0, 1, .5, 0, 2, false); q = MlrsFarClient.position(e, n + 2); eq(q.x, q.y, q.z, f.x() - 1.8, f.y(), f.z());
        f = FarTrajectory.at(103, 70, 0, 1, .5, 0, 5, false); q = MlrsFarClient.position(e, n + 5); eq(q.x, q.y, q.z, f.x(), f.y(), f.z());
        f = FarTrajectory.at(103, 70, 0, 1, .5, 0, 3, false); q = MlrsFarClient.velocity(e, n + 3); eq(q.x, q.y, q.z, f.vx(), f.vy(), f.vz());
        acc(OW, 2, n - 5, A2); var e2 = MlrsFarClient.get(a); assertNotSame(e, e2); assertEquals(0, e2.correction.lengthSqr());
        acc(OW, 1, n + 50, B); assertNull(MlrsFarClient.get(b)); assertSame(e2, MlrsFarClient.get(a));
        for (int i = 0; i < 60; i++) { mc.level.tick(); MlrsFarClient.tick(); }
        assertNotNull(MlrsFarClient.get(a)); mc.level.tick(); MlrsFarClient.tick(); assertNull(MlrsFarClient.get(a));
        NarRocket r = MlrsMod.NAR.get().create(mc.level); r.setPos(5, 80, 6); r.setDeltaMovement(new Vec3(1, 2, 3)); r.tick();
        var g = MlrsFarClient.get(r.getUUID()); assertSame(r, g.nativeEntity); assertFalse(MlrsFarClient.managed(r.getUUID()));
        q = MlrsFarClient.position(g, now()); eq(q.x, q.y, q.z, 5, 80, 6); assertEquals(3, g.shot.vz());
        r.setPos(7, 81, 9); r.tick(); q = MlrsFarClient.position(g, now()); eq(q.x, q.y, q.z, 7, 81, 9);
    }

    @Test void farDrawing() { // Job 13: far tracks drawn by distance, stale ones pruned on the client tick
        var buf = mc.renderBuffers().bufferSource(); long t = now(); int[] dist = {100, 180, 300, 600}; long[] want = {96, 120, 24, 0};
        for (int i = 0; i < 4; i++) { acc(OW, 1, t, s(UUID.randomUUID(), i, 0.5 + dist[i], 64, 0.5, 0, 0, 0)); long d0 = buf.drawn; mc.renderFrame(0); assertEquals(want[i], buf.drawn - d0, "at " + dist[i]); }
        UUID u = UUID.randomUUID(); acc(OW, 1, t, s(u, 9, 100.5, 64, 0.5, 0, 0, 0));
        for (int i = 0; i < 60; i++) mc.tick();
        long d0 = buf.drawn; mc.renderFrame(0); assertEquals(d0, buf.drawn); assertNotNull(MlrsFarClient.get(u));
        mc.tick(); assertNull(MlrsFarClient.get(u)); assertTrue(MlrsFarClient.entries().isEmpty()); mc.renderFrame(0); assertEquals(d0, buf.drawn);
    }

    @Test void sounds() { // Job 14: one loop sound per track, distance volume, stop; rocket flight sound follows and stops
        var sm = mc.getSoundManager(); UUID u = UUID.randomUUID(); long t = now(); var sh = s(u, 5, 80.5, 70, 30.5, .8, .3, .2);
        acc(OW, 1, t, sh); assertEquals(1, loops()); acc(OW, 1, t, sh); assertEquals(1, loops());
        mc.tick(); var l = sm.playing().stream().filter(x -> x instanceof MlrsLoopSound).findFirst().orElseThrow();
        Vec3 p = MlrsFarClient.position(MlrsFarClient.get(u), now()); double d = p.distanceTo(mc.player.position());
        assertEquals(0.55 * Math.pow(1 - d / 256, 2), l.getVolume(), 1e-5); eq(l.getX(), l.getY(), l.getZ(), p.x, p.y, p.z);
        acc(OW, 1, t + 1); mc.tick(); assertEquals(0, loops());
        NarRocket r = MlrsMod.NAR.get().create(mc.level); r.setPos(10, 70, 10); NarFlightSound.start(r);
        var f = sm.playing().stream().filter(x -> x instanceof NarFlightSound).findFirst().orElseThrow();
        r.setPos(20, 80, 30); sm.tick(); eq(f.getX(), f.getY(), f.getZ(), 20, 80, 30); assertTrue(sm.playing().contains(f));
        r.discard(); sm.tick(); assertFalse(sm.playing().contains(f));
    }

    @Test void renderers() { // Job 15: truck launcher parts follow the aim; NAR drawn unless a fresh far track owns it
        var buf = mc.renderBuffers().bufferSource(); MlrsTruckEntity t = Session.parkedTruck(w, MlrsMod.TRUCK.get(), 0); t.setYRot(30);
        for (int i = 0; i < 3; i++) t.aim(90, 20);
        assertEquals(-36f, t.aimYaw(), 1e-4); assertEquals(18f, t.aimElevation(), 1e-4); buf.pending.clear();
        rend(MlrsMod.TRUCK.get()).render(t, 0, 0, new PoseStack(), buf, 0); assertEquals(4, buf.pending.size());
        double th = Math.toRadians(-30 - t.aimYaw()), ph = Math.toRadians(-30), al = Math.toRadians(t.aimElevation());
        Vector3f y = buf.pending.get(1), el = buf.pending.get(3);
        eq(y.x, y.y, y.z, Math.sin(th), 0, Math.cos(th)); eq(el.x, el.y, el.z, Math.cos(al) * Math.sin(ph), -Math.sin(al), Math.cos(al) * Math.cos(ph));
        NarRocket r = MlrsMod.NAR.get().create(mc.level); var nr = rend(MlrsMod.NAR.get()); buf.pending.clear();
        nr.render(r, 0, 0, new PoseStack(), buf, 0); assertFalse(buf.pending.isEmpty()); buf.pending.clear();
        acc(OW, 1, now(), s(r.getUUID(), r.getId(), 0, 64, 0, 0, 0, 0)); nr.render(r, 0, 0, new PoseStack(), buf, 0); assertTrue(buf.pending.isEmpty());
    }

    static ByteBuf raw(int n, int count, int id, int life, double... v) {
        ByteBuf b = Unpooled.buffer(); b.writeByte(n); b.writeBytes("a".repeat(n).getBytes()); b.writeLong(1); b.writeLong(2); b.writeByte(count);
        if (count > 0) { b.writeLong(3); b.writeLong(4); b.writeInt(id); for (double d : v) b.writeDouble(d); b.writeShort(life); b.writeBoolean(false); }
        return b;
    }
    static MlrsFarPayload dec(ByteBuf b) { return MlrsFarPayload.CODEC.decode(b); }
    static void bad(ByteBuf b) { assertThrows(DecoderException.class, () -> dec(b)); }
    static void iae(String d, long t, List<MlrsFarPayload.Shot> s) { assertThrows(IllegalArgumentException.class, () -> new MlrsFarPayload(d, 0, t, s)); }

    @Test void codec() { // Job 11: far payload round trip, decoder bounds, constructor and encoder checks
        var a = new MlrsFarPayload.Shot(UUID.randomUUID(), 7, -29_999_999.5, -4096, 12.25, -32, 64, 31.5, 400, true); var b = s(UUID.randomUUID(), 0, 1, 2, 3, 0, 0, 0);
        var p = new MlrsFarPayload("minecraft:the_end", -5, 123, List.of(a, b)); ByteBuf buf = Unpooled.buffer(); MlrsFarPayload.CODEC.encode(buf, p);
        assertEquals(p, dec(buf)); assertEquals(0, buf.readableBytes());
        double[] base = {1, 64, 1, 0, 0, 0}, lim = {3e7, 4096, 3e7, 32, 64, 32};
        assertEquals(1, dec(raw(128, 1, 0, 400, base)).shots().size());
        bad(raw(0, 0, 0, 0)); bad(raw(129, 0, 0, 0)); bad(raw(5, 65, 0, 0, base)); bad(raw(5, 1, -1, 0, base)); bad(raw(5, 1, 0, 401, base));
        for (int i = 0; i < 6; i++) {
            double[] v = base.clone(); v[i] = Double.NaN; bad(raw(5, 1, 0, 0, v));
            v[i] = lim[i]; dec(raw(5, 1, 0, 0, v)); v[i] = -lim[i]; dec(raw(5, 1, 0, 0, v));
            v[i] = lim[i] + 1; bad(raw(5, 1, 0, 0, v)); v[i] = -lim[i] - 1; bad(raw(5, 1, 0, 0, v));
        }
        List<MlrsFarPayload.Shot> many = new ArrayList<>(); for (int i = 0; i < 65; i++) many.add(s(UUID.randomUUID(), i, 0, 0, 0, 0, 0, 0));
        iae(OW, 0, many); new MlrsFarPayload(OW, 0, 0, many.subList(0, 64));
        iae("a:" + "b".repeat(127), 0, List.of()); new MlrsFarPayload("a:" + "b".repeat(126), 0, 0, List.of());
        iae("Bad Dim", 0, List.of()); iae(OW, -1, List.of());
        iae(OW, 0, List.of(a, s(a.uuid(), 99, 0, 0, 0, 0, 0, 0))); iae(OW, 0, List.of(a, s(UUID.randomUUID(), 7, 0, 0, 0, 0, 0, 0)));
        // The encoder's UTF-8 byte bound cannot be reached: tryParse rejects every non-ASCII dimension, so bytes equal chars.
        assertNull(ResourceLocation.tryParse("a:" + "é".repeat(64)));
    }
}
