/*
 * Registers the truck and rocket entity types and the truck and kit items, and hooks payload
 * registration and common setup on the mod bus. It subscribes itself and a conversion handler on
 * the game bus. Route tracking and the rocket runtime exist only between server start and stop.
 * start creates both and installs the runtime in MlrsTruckEntity, and tick and unload forward to
 * routes while it exists. stop swaps in a refusing runtime before closing and clearing both.
 */
package com.example.servemlrs;

import com.example.serveflight.item.AircraftItem;
import com.trination.tnnet.track.FarExtensions;
import com.trination.tnnet.track.FarType;

import java.util.function.Supplier;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * MLRS mod: registers the launcher truck, its NAR rocket, the truck item and
 * the conversion kit, and wires networking, the /mlrs command and the
 * server-side rocket runtime.
 */
@Mod("servemlrs")
public final class MlrsMod {

    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister
            .create(Registries.ENTITY_TYPE, "servemlrs");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister
            .create(Registries.ITEM, "servemlrs");

    /**
     * The truck entity is 2.4 by 2.4 blocks and tracked by clients within 16 chunks.
     */
    public static final Supplier<EntityType<MlrsTruckEntity>> TRUCK = ENTITIES.register("truck",
            () -> EntityType.Builder.of(MlrsTruckEntity::new, MobCategory.MISC)
                    .sized(2.4f, 2.4f).clientTrackingRange(16)
                    .build("servemlrs:truck"));

    /**
     * The rocket entity is small, sent to clients every 2 ticks and immune to fire.
     */
    public static final Supplier<EntityType<NarRocket>> NAR = ENTITIES.register("nar",
            () -> EntityType.Builder.of(NarRocket::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f).clientTrackingRange(16)
                    .updateInterval(2).fireImmune()
                    .build("servemlrs:nar"));

    /**
     * Both fields are null outside a running server; they are created in start and cleared in
     * stop.
     */
    private ChunkRoutes routes;

    private MinecraftRuntime runtime;

    /**
     * The item's factory builds a new MlrsTruckEntity for a given level.
     */
    public static final Supplier<Item> ITEM = ITEMS.register("truck",
            () -> new AircraftItem(new Item.Properties().stacksTo(1),
                    level -> new MlrsTruckEntity(TRUCK.get(), level)));

    /** Converts a world truck into an MLRS truck. */
    public static final Supplier<Item> KIT = ITEMS.register("conversion_kit",
            MlrsConversion.Kit::new);

    public MlrsMod(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(MlrsNet::register);
        // Setup work is queued to the main thread. It hands the truck item to MlrsTruckEntity,
        // registers the rocket class with FarType and adds the far provider.
        modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(() -> {
            MlrsTruckEntity.variantItem = ITEM.get();
            FarType.register(NarRocket.class.getName(),
                    (byte) 4);
            FarExtensions.register(MlrsFarServer.INSTANCE);
        }));

        // This instance carries the lifecycle and command handlers; the conversion handler is a
        // separate instance.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(new MlrsConversion());
    }

    /** Opens the launcher console for an authorized rider of the truck. */
    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("mlrs")
                .executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    // Only an authorized rider of an MLRS truck gets the console. The Open payload
                    // carries a fresh request nonce and the truck's block X and Z, and the command
                    // returns 1 on success and 0 otherwise.
                    if (p.getVehicle() instanceof MlrsTruckEntity truck
                            && truck.authorized(p.getUUID())) {
                        PacketDistributor
                                .sendToPlayer(p, new MlrsNet.Open(truck.getId(),
                                        truck.nextRequestNonce(), truck.blockPosition().getX(),
                                        truck.blockPosition().getZ()));
                        return 1;
                    }
                    return 0;
                }));
    }

    @SubscribeEvent
    public void entityJoin(EntityJoinLevelEvent event) {
        // A rocket joining a server level invalidates that level's far-tracking state.
        if (event.getEntity() instanceof NarRocket
                && event.getLevel() instanceof ServerLevel level)
            FarExtensions.invalidate(level);
    }

    @SubscribeEvent
    public void start(ServerStartingEvent event) {
        MlrsFarServer.INSTANCE.start();
        routes = new ChunkRoutes();
        runtime = new MinecraftRuntime(NAR, routes);
        MlrsTruckEntity.runtime = runtime;
    }

    @SubscribeEvent
    public void tick(ServerTickEvent.Post event) {
        if (routes != null) routes.tick();
    }

    @SubscribeEvent
    public void unload(LevelEvent.Unload event) {
        if (routes != null
                && event.getLevel() instanceof ServerLevel level) routes.unload(level);
    }

    @SubscribeEvent
    public void stop(ServerStoppingEvent event) {
        // The runtime is swapped first, so truck requests after shutdown are refused instead of
        // reaching the stopped runtime.
        MlrsTruckEntity.runtime = (s, target, controls, nonce) -> false;
        if (routes != null) routes.close();
        if (runtime != null) runtime.stop();
        // Clearing the fields makes tick and unload no-ops until the next start.
        routes = null;
        runtime = null;
    }
}
