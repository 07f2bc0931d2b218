package com.example.servemlrs;

import static com.example.servemlrs.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.serveflight.data.VehicleDataLoader;
import com.example.serveflight.entity.misc.VehicleData;
import com.example.servemlrs.client.MlrsScreen;
import com.google.gson.JsonParser;
import com.trination.tnnet.track.FarType;

import example.Session;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServerJobsTest {
    final Session.World w = Session.start();
    @AfterEach void stop() { w.stop(); }
    static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("servemlrs", path); }
    int mlrs(ServerPlayer p) throws Exception { return w.server().getCommands().getDispatcher().execute("mlrs", p.createCommandSourceStack()); }

    @Test void loadRegistersEverything() { // job 1
        assertSame(MlrsMod.ITEM.get(), BuiltInRegistries.ITEM.get(id("truck"))); assertSame(MlrsMod.KIT.get(), BuiltInRegistries.ITEM.get(id("conversion_kit")));
        assertSame(MlrsMod.TRUCK.get(), BuiltInRegistries.ENTITY_TYPE.get(id("truck"))); assertSame(MlrsMod.NAR.get(), BuiltInRegistries.ENTITY_TYPE.get(id("nar")));
        assertTrue(PayloadRegistrar.TO_CLIENT.containsKey(id("far_v1")) && PayloadRegistrar.TO_CLIENT.containsKey(id("open")) && PayloadRegistrar.TO_SERVER.containsKey(id("act")));
        assertSame(MlrsMod.ITEM.get(), MlrsTruckEntity.variantItem); assertEquals((byte) 4, FarType.IDS.get(NarRocket.class.getName()));
    }

    @Test void serverLifeTicksUnloadsAndStops() { // job 2
        assertInstanceOf(MinecraftRuntime.class, MlrsTruckEntity.runtime);
        MlrsTruckEntity t = ridden(w, 24); var target = new Salvo.Point(300, 40);
        Runnable lease = () -> tickUntil(w, () -> { MlrsTruckEntity.runtime.ready(t, w.player(), target); return diag(t, "ticketKeys").equals(1); }, 400);
        lease.run(); assertEquals(1, w.level().getChunkSource().ticketCount());
        tickUntil(w, () -> false, 42); assertEquals(0, diag(t, "ticketKeys")); assertEquals(0, w.level().getChunkSource().ticketCount());
        assertNotEquals(0, diag(t, "diskCache"));
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(w.level())); assertEquals(0, diag(t, "diskCache")); assertEquals(0, diag(t, "verifiedHalo"));
        lease.run(); w.stop();
        assertEquals(0, w.level().getChunkSource().ticketCount()); assertFalse(MlrsTruckEntity.runtime instanceof MinecraftRuntime);
        assertFalse(MlrsTruckEntity.runtime.launch(t, w.player(), target, 0));
    }

    @Test void truckItemPlacesAndGivesItBack() { // job 4
        var p = w.player(); p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MlrsMod.ITEM.get()));
        assertEquals(InteractionResult.CONSUME, MlrsMod.ITEM.get().use(w.level(), p, InteractionHand.MAIN_HAND));
        var t = (MlrsTruckEntity) w.level().getEntities().stream().filter(e -> e instanceof MlrsTruckEntity).findFirst().orElseThrow();
        assertEquals(p.getUUID(), t.owner); assertTrue(p.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()); assertSame(MlrsMod.ITEM.get(), t.asItem());
    }

    @Test void consoleOpensOnlyForAnAuthorizedRider() throws Exception { // job 5
        ServerPlayer other = new ServerPlayer(w.level()); w.level().addFreshEntity(other);
        assertEquals(0, mlrs(w.player())); assertEquals(0, mlrs(other)); assertNull(Minecraft.getInstance().screen);
        MlrsTruckEntity t = ridden(w, 24); other.startRiding(t);
        assertEquals(0, mlrs(other)); assertNull(Minecraft.getInstance().screen);
        assertEquals(1, mlrs(w.player())); var console = assertInstanceOf(MlrsScreen.class, Minecraft.getInstance().screen);
        console.onClose(); assertEquals(1, t.nextRequestNonce()); // the cancel carried the truck's id and the nonce that Open gave
    }

    @Test void actStartsRefusesAndCancels() { // job 7
        MlrsTruckEntity t = ridden(w, 5);
        assertEquals("РСЗО: отказ (оператор, очередь, готовность или cooldown)", act(t, 1, 50, 40));
        assertTrue(act(t, 1, 700, 40).contains("отказ"));
        t.setDeltaMovement(new Vec3(0.3, 0, 0)); assertTrue(act(t, 1, 300, 40).contains("отказ")); w.tick(); w.tick(); w.tick(); w.tick();
        assertEquals("РСЗО: принято", act(t, 1, 300, 40)); assertEquals("running", diag(t, "reason")); assertEquals(5, diag(t, "remaining"));
        long stale = t.nextRequestNonce() - 1; net.neoforged.neoforge.network.PacketDistributor.sendToServer(new MlrsNet.Act(t.getId(), stale, 2, 0, 0));
        assertEquals("running", diag(t, "reason"));
        assertEquals("РСЗО: принято", act(t, 2, 0, 0)); assertEquals("cancel", diag(t, "reason"));
        assertEquals("РСЗО: принято", act(t, 0, 300, 40)); assertEquals(1, diag(t, "remaining"));
        t.setItem(0, ItemStack.EMPTY); act(t, 2, 0, 0); assertTrue(act(t, 0, 300, 40).contains("отказ"));
    }

    @Test void savingKeepsTheNonceAndNeverTheSalvo() { // job 16
        MlrsTruckEntity t = ridden(w, 24); act(t, 1, 50, 40); act(t, 1, 300, 40); assertEquals("running", diag(t, "reason"));
        CompoundTag tag = t.saveWithoutId(new CompoundTag()); assertEquals(w.player().getUUID(), tag.getUUID("MlrsRequestActor"));
        MlrsTruckEntity copy = MlrsMod.TRUCK.get().create(w.level()); copy.load(tag);
        assertEquals(2, copy.nextRequestNonce()); assertEquals("load", diag(copy, "reason")); assertEquals(0, diag(copy, "remaining"));
        assertEquals(w.player().getUUID(), copy.saveWithoutId(new CompoundTag()).getUUID("MlrsRequestActor"));
        t.discard(); assertEquals("remove", diag(t, "reason"));
    }

    @Test void diagnosticsReportTruckSalvoRoutesAndSlots() { // job 17
        MlrsTruckEntity t = ridden(w, 30); var d = t.diagnostics();
        assertEquals(List.of("id", "uuid", "ammo", "fired", "remaining", "reason", "nextNonce", "stationary", "health", "rider", "position"), List.copyOf(d.keySet()).subList(0, 11));
        assertTrue(d.keySet().containsAll(List.of("ticketKeys", "ticketRefs", "diskCache", "diskPending", "verifiedHalo", "flightReservations")));
        assertEquals(24, d.get("ammo")); assertEquals(w.player().getUUID().toString(), d.get("rider")); assertEquals("idle", d.get("reason")); assertEquals(0, d.get("flightReservations"));
    }

    @Test void profileComesFromTheRegistryElseTheBundledJson() { // job 18
        MlrsTruckEntity t = ridden(w, 0); ResourceLocation key = ResourceLocation.fromNamespaceAndPath("serveflight", "mlrs_truck");
        VehicleData own = new VehicleData(JsonParser.parseString("{\"health\": 10, \"slots\": 2}").getAsJsonObject());
        assertEquals(60f, t.getVehicleData().health); assertEquals(18, t.getVehicleData().slots);
        VehicleDataLoader.REGISTRY.put(key, own);
        try { assertSame(own, t.getVehicleData()); assertNotSame(own, MlrsMod.TRUCK.get().create(Minecraft.getInstance().level).getVehicleData()); }
        finally { VehicleDataLoader.REGISTRY.remove(key); }
    }
}
