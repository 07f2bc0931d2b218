/*
 * Tests turning a parked truck into an MLRS truck with the kit, each test on its own fresh world
 * that is stopped afterwards. truck() builds a truck tracked in the player's hangar with known
 * health and rockets, and puts two kits in the player's hand. The first test checks everything a
 * successful conversion carries over or changes. The second runs a table of refusals, each with a
 * setup that breaks one condition and an undo, and checks that world, kit and hangar stay as they
 * were. That includes a nested second conversion and a cancelled spawn of the new entity.
 */
package com.example.servemlrs;

import static org.junit.jupiter.api.Assertions.*;

import com.example.serveflight.Entities;
import com.example.serveflight.data.VehicleDataLoader;
import com.example.serveflight.entity.land.TruckEntity;
import com.example.serveflight.entity.misc.VehicleData;
import com.example.serveflight.hangar.HangarData;
import com.google.gson.JsonParser;

import example.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConversionTest {
    /**
     * JUnit makes a new instance per test method, so each test gets its own world and hangar.
     * plane stays null until truck() sets it.
     */
    final Session.World w = Session.start(); HangarData hangar = HangarData.get(w.server()); HangarData.Plane plane;
    @AfterEach void stop() { w.stop(); }

    /** A hangar-tracked parked truck with 30 rockets and 42 health, and two kits in the player's hand. */
    TruckEntity truck() {
        // A health of 42 differs from the default, so the test can see it carried over. The random
        // sf_sid links this truck to the hangar plane built next.
        TruckEntity t = Session.parkedTruck(w, Entities.TRUCK.get(), 30); t.setHealth(42); UUID sid = UUID.randomUUID();
        t.getPersistentData().putUUID("sf_sid", sid); plane = new HangarData.Plane(sid, HangarData.State.OUT, t.getUUID(), "serveflight:truck");
        hangar.of(w.player().getUUID()).add(plane); w.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MlrsMod.KIT.get(), 2)); return t;
    }
    List<MlrsTruckEntity> converted() { return w.level().getEntities().stream().filter(e -> e instanceof MlrsTruckEntity).map(e -> (MlrsTruckEntity) e).toList(); }

    @Test void kitConvertsAParkedTruck() { // job 3
        TruckEntity t = truck();
        assertEquals(InteractionResult.CONSUME, w.player().interactOn(t, InteractionHand.MAIN_HAND));
        assertEquals("The truck is now an MLRS truck", w.player().messages.get(0).getString());
        MlrsTruckEntity m = converted().get(0); assertTrue(t.isRemoved()); assertNotEquals(t.getUUID(), m.getUUID());
        // The conversion is expected to keep the 30 rockets in slot 0 of an 18-slot container,
        // while ammunition() reports 24.
        assertEquals(42f, m.getHealth()); assertEquals(18, m.getContainerSize()); assertEquals(30, m.getItem(0).getCount()); assertEquals(24, m.ammunition());
        assertEquals(w.player().getUUID(), m.owner); assertEquals(m.getUUID(), plane.entity); assertEquals("servemlrs:truck", plane.type); assertTrue(hangar.isDirty());
        // One of the two kits is used up, and the new truck starts with request nonce 0.
        assertEquals(1, w.player().getItemInHand(InteractionHand.MAIN_HAND).getCount()); assertEquals(0, m.nextRequestNonce());
        List<Component> tip = new ArrayList<>(); MlrsMod.KIT.get().appendHoverText(new ItemStack(MlrsMod.KIT.get()), Item.TooltipContext.EMPTY, tip, TooltipFlag.NORMAL);
        assertEquals("Use on your parked truck to turn it into an MLRS truck", tip.get(0).getString());
    }

    @Test void eachRefusalLeavesWorldKitAndHangarAsTheyWere() { // job 3, and the rollback after a failed insert
        // One-element arrays let the refuse lambda write the nested result and read the truck
        // under test. profile is the vehicle-data id that the "data" case overrides.
        ResourceLocation profile = ResourceLocation.fromNamespaceAndPath("serveflight", "mlrs_truck"); String[] nested = {null}; TruckEntity[] current = {null};
        // When the MLRS truck tries to join, refuse calls convert again on the same truck and then
        // cancels the join. The outer conversion therefore sees a failed insert and must roll
        // back, and the inner call's answer is kept for the check after the loop.
        Consumer<EntityJoinLevelEvent> refuse = e -> { if (e.getEntity() instanceof MlrsTruckEntity) { nested[0] = MlrsConversion.convert(w.player(), current[0], InteractionHand.MAIN_HAND); e.setCanceled(true); } };
        record Case(String key, Consumer<TruckEntity> setup, Runnable undo) {}
        // Each case pairs the expected refusal key with a setup and an undo. The undo runs in
        // finally, so a system property, a player position or a listener cannot leak into later
        // cases when an assertion fails.
        for (Case c : List.of(
                new Case("denied", t -> System.setProperty("mlrs.enabled", "false"), () -> System.clearProperty("mlrs.enabled")),
                new Case("denied", t -> w.player().setPos(new Vec3(0.5, 64, 12)), () -> w.player().setPos(new Vec3(0.5, 64, 0.5))),
                new Case("kit", t -> w.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Session.ammo.get())), () -> {}),
                new Case("owner", t -> t.owner = UUID.randomUUID(), () -> {}),
                new Case("park", t -> t.setDeltaMovement(new Vec3(0.1, 0, 0)), () -> {}),
                new Case("park", t -> w.player().startRiding(t), () -> w.player().stopRiding()),
                new Case("hangar", t -> plane.state = HangarData.State.IN, () -> {}),
                new Case("data", t -> VehicleDataLoader.REGISTRY.put(profile, new VehicleData(JsonParser.parseString("{\"health\": 60, \"slots\": 9}").getAsJsonObject())), () -> VehicleDataLoader.REGISTRY.remove(profile)),
                new Case("insert", t -> NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, refuse), () -> NeoForge.EVENT_BUS.unregister(refuse)))) {
            // held is read after setup, so in the "kit" case it is the single ammo stack rather
            // than the kits.
            TruckEntity t = current[0] = truck(); c.setup.accept(t); ItemStack held = w.player().getItemInHand(InteractionHand.MAIN_HAND);
            try { assertEquals(c.key, MlrsConversion.convert(w.player(), t, InteractionHand.MAIN_HAND), c.key); } finally { c.undo.run(); }
            assertFalse(t.isRemoved()); assertTrue(converted().isEmpty(), c.key); assertSame(held, w.player().getItemInHand(InteractionHand.MAIN_HAND));
            // A kit stack must still hold 2 and the ammo stack 1. The plane must still point at
            // the old truck with the old type.
            assertEquals(held.is(MlrsMod.KIT.get()) ? 2 : 1, held.getCount()); assertEquals(t.getUUID(), plane.entity); assertEquals("serveflight:truck", plane.type);
            // Discarding the truck and ticking clears the level, so the next case's converted()
            // check starts empty.
            t.discard(); w.tick();
        }
        assertEquals("busy", nested[0]);
        // A truck that is already an MLRS truck is refused with "type".
        assertEquals("type", MlrsConversion.convert(w.player(), Session.parkedTruck(w, MlrsMod.TRUCK.get(), 0), InteractionHand.MAIN_HAND));
    }
}
