package com.example.servemlrs;

import example.Session;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/** Test helpers: a ridden MLRS truck, console actions as the client sends them, and ticking until a condition holds. */
final class Play {
    private Play() {}
    static MlrsTruckEntity ridden(Session.World w, int rockets) { MlrsTruckEntity t = Session.parkedTruck(w, MlrsMod.TRUCK.get(), rockets); w.player().startRiding(t); return t; }
    /** Sends Act from the client with the truck's next nonce; returns the action-bar answer. */
    static String act(MlrsTruckEntity t, int mode, double x, double z) { PacketDistributor.sendToServer(new MlrsNet.Act(t.getId(), t.nextRequestNonce(), mode, x, z)); return last(t); }
    static String last(MlrsTruckEntity t) { List<?> m = ((Player) t.getControllingPassenger()).messages; return m.isEmpty() ? "" : m.get(m.size() - 1).toString(); }
    static int tickUntil(Session.World w, BooleanSupplier done, int max) { int n = 0; while (!done.getAsBoolean() && n < max) { w.tick(); n++; } return n; }
    static List<NarRocket> rockets(Session.World w) { return w.level().getEntities().stream().filter(e -> e instanceof NarRocket).map(e -> (NarRocket) e).toList(); }
    static Object diag(MlrsTruckEntity t, String key) { return t.diagnostics().get(key); }
}
