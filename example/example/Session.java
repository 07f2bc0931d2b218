/*
 * Plays the host for the mod: it loads the mod as NeoForge does, then plays one session on an in-memory server with one
 * in-process client. Arguments: the target's x and z offset from the truck, single or salvo, and the rockets loaded.
 * Example: mvn -q compile exec:java -Dexec.args="300 40 salvo 24"
 */
package example;

import com.example.serveconomyvisual.TMapScreen;
import com.example.serveflight.Entities;
import com.example.serveflight.entity.land.TruckEntity;
import com.example.servemlrs.MlrsFarPayload;
import com.example.servemlrs.MlrsMod;
import com.example.servemlrs.MlrsTruckEntity;
import com.example.servemlrs.NarRocket;
import com.example.servemlrs.client.MlrsClient;
import com.example.servemlrs.client.MlrsFarRenderer;
import com.example.servemlrs.client.MlrsScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * shown is the index of the first player message not yet printed. messages() moves it forward, so
 * each action-bar line is printed once across every call in the process.
 */
public final class Session {
    private static int shown;
    /**
     * modBus doubles as the loaded flag for load(). renderers keeps the RegisterRenderers event
     * after it has been posted, so its registrations can be read later. ammo supplies the
     * nar_rocket item registered under the serveair namespace.
     */
    public static IEventBus modBus; public static EntityRenderersEvent.RegisterRenderers renderers; public static Supplier<Item> ammo;
    private Session() {}

    /** Loads the mod once, as NeoForge does: the mod and its subscribers, registration, payloads, setup and renderers. */
    public static synchronized void load() {
        // start() calls this on every session, so a second call must return here rather than
        // register everything twice on a new bus. Being synchronized keeps two callers from both
        // passing the check.
        if (modBus != null) return;
        modBus = BusBuilder.builder().build();
        // Constructing the mod with the bus lets it attach its listeners and deferred registers
        // before any event below is posted.
        new MlrsMod(modBus);
        // Each subscriber class goes to the mod bus or the game bus, chosen by the bus() of its
        // EventBusSubscriber annotation. Both classes must carry that annotation, otherwise
        // getAnnotation returns null and the call throws.
        for (Class<?> subscriber : List.of(MlrsClient.class, MlrsFarRenderer.class))
            (subscriber.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        // The ammunition belongs to another mod, which registers it in the same registration.
        DeferredRegister<Item> serveair = DeferredRegister.create(Registries.ITEM, "serveair");
        // The deferred register is attached to the bus before the RegisterEvents are posted;
        // attached later, it would miss them and ammo.get() would have nothing to return.
        ammo = serveair.register("nar_rocket", () -> new Item(new Item.Properties())); serveair.register(modBus);
        // The order follows the steps in the doc comment: entity types and items are registered
        // first, then payload handlers, then common setup. That way handlers and setup run after
        // the registered objects exist.
        modBus.post(new RegisterEvent(Registries.ENTITY_TYPE)); modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new RegisterPayloadHandlersEvent()); modBus.post(new FMLCommonSetupEvent());
        // post returns the event it was given, so the renderers collected by the client
        // subscribers stay reachable here.
        renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
    }

    /** A started server with a flat overworld at height 64, generated 48 chunks around 0,0, and its player, the client's. */
    public record World(MinecraftServer server, ServerLevel level, ServerPlayer player) {
        /**
         * The server ticks first. The client player is then moved to the server player's new
         * position before the client ticks, so each client tick sees where the server put the
         * player.
         */
        public void tick() { server.tickServer(); Minecraft.getInstance().player.setPos(player.position()); Minecraft.getInstance().tick(); }
        /**
         * Only ServerStoppingEvent is posted. The bus and registrations made by load() stay in
         * place for the next start().
         */
        public void stop() { NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server)); }
    }

    /**
     * Each call builds a new server, level and player on the one shared mod bus. It then points
     * the singleton client at them, registers commands and announces the server start.
     */
    public static World start() {
        load();
        MinecraftServer server = new MinecraftServer(); ServerLevel level = new ServerLevel(server, Level.OVERWORLD, 64, 48);
        ServerPlayer player = new ServerPlayer(level); player.setPos(0.5, 64, 0.5); level.addFreshEntity(player);
        // The client instance outlives sessions, so any screen left open by an earlier session is
        // closed here.
        Minecraft mc = Minecraft.getInstance(); mc.singleplayerServer = server; mc.setScreen(null);
        // The client level starts at the server level's game time, and the local player shares the
        // server player's UUID, so the two sides refer to the same player.
        mc.level = new ClientLevel(Level.OVERWORLD, 64, level.getGameTime()); mc.player = new LocalPlayer(mc.level, player.getUUID());
        // Commands are registered before the start event, so a command such as /mlrs can be
        // dispatched as soon as start() returns.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return new World(server, level, player);
    }

    /** A parked truck of the type 4 blocks from the player, owned by the player, with the rockets in its container. */
    public static <T extends TruckEntity> T parkedTruck(World world, EntityType<T> type, int rockets) {
        // The truck stands at 0.5, 64, 4.5, four blocks along z from the player's 0.5, 64, 0.5.
        T truck = type.create(world.level()); truck.setPos(0.5, 64, 4.5); truck.owner = world.player().getUUID();
        // Rockets fill slots in stacks of at most 64. For example, 150 gives 64, 64 and 22 in
        // slots 0, 1 and 2, while 0 or a negative count leaves the container empty.
        for (int slot = 0; rockets > 0; slot++, rockets -= 64) truck.setItem(slot, new ItemStack(ammo.get(), Math.min(64, rockets)));
        // One tick after adding the truck lets both server and client see it before it is
        // returned.
        world.level().addFreshEntity(truck); world.tick(); return truck;
    }

    public static void main(String[] args) throws Exception {
        // The arguments are dx, dz, mode and count in that order. Any mode other than "salvo"
        // means a single shot, fewer than four arguments throw ArrayIndexOutOfBoundsException, and
        // a non-number throws NumberFormatException.
        int dx = Integer.parseInt(args[0]), dz = Integer.parseInt(args[1]), loaded = Integer.parseInt(args[3]); boolean salvo = args[2].equals("salvo");
        World world = start(); ServerPlayer player = world.player(); Minecraft mc = Minecraft.getInstance();
        List<NarRocket> rockets = new ArrayList<>();
        // Rockets are collected as they join the server level, so their final positions can still
        // be printed after they are removed.
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, e -> { if (e.getEntity() instanceof NarRocket r && !e.getLevel().isClientSide) rockets.add(r); });
        TruckEntity truck = parkedTruck(world, Entities.TRUCK.get(), loaded);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MlrsMod.KIT.get()));
        System.out.println("Conversion: " + player.interactOn(truck, InteractionHand.MAIN_HAND)); messages(player);
        // The converted truck is a new entity, so it is found by type. orElseThrow ends the run if
        // the conversion made none.
        MlrsTruckEntity mlrs = (MlrsTruckEntity) world.level().getEntities().stream().filter(e -> e instanceof MlrsTruckEntity).findFirst().orElseThrow();
        player.startRiding(mlrs);
        System.out.println("/mlrs returned " + world.server().getCommands().getDispatcher().execute("mlrs", player.createCommandSourceStack()));
        // The /mlrs command is expected to open the console on the client. Without it the rest of
        // the run cannot click anything.
        if (!(mc.screen instanceof MlrsScreen console)) throw new IllegalStateException("the console did not open");
        print("Console", player);
        // Child 0 of the console opens the map, which then becomes the current screen.
        click(console.children().get(0));
        TMapScreen map = (TMapScreen) mc.screen;
        // The block offset becomes a screen point: the centre plus (offset + 0.5) / scale, aiming
        // at the middle of the block. With dx 300 and scale 2 the click lands 150.25 pixels right
        // of centre.
        map.mouseClicked(map.width / 2.0 + (dx + 0.5) / map.scale(), map.height / 2.0 + (dz + 0.5) / map.scale(), 0);
        print("Console after the pick", player);
        // Child 2 launches a salvo and child 1 a single shot.
        click(console.children().get(salvo ? 2 : 1));
        print("Console after the launch", player);
        // vertices holds only the latest frame's count, while sounds holds the highest number
        // playing at once.
        long vertices = 0; int sounds = 0, ticks = 0;
        for (; ticks < 4000; ticks++) {
            messages(player);
            // The loop ends when the reason has left "running" and every collected rocket is
            // removed. An empty list satisfies allMatch, so a launch that fired nothing ends at
            // once. Otherwise the loop gives up after 4000 ticks.
            if (!"running".equals(mlrs.diagnostics().get("reason")) && rockets.stream().allMatch(NarRocket::isRemoved)) break;
            world.tick(); mc.renderFrame(0.5f);
            vertices = mc.renderBuffers().bufferSource().drawn; sounds = Math.max(sounds, mc.getSoundManager().playing().size());
        }
        // The target is the truck's block position plus the offsets, and the printed distance is
        // horizontal only.
        var diagnostics = mlrs.diagnostics(); double tx = mlrs.blockPosition().getX() + dx, tz = mlrs.blockPosition().getZ() + dz;
        System.out.println("Salvo: reason " + diagnostics.get("reason") + ", fired " + diagnostics.get("fired") + ", after " + ticks + " ticks");
        for (int i = 0; i < rockets.size(); i++) System.out.printf("Rocket %d: landed at %s, %.1f blocks from the target%n", i + 1, rockets.get(i).position(), Math.hypot(rockets.get(i).getX() - tx, rockets.get(i).getZ() - tz));
        // Only stacks of the AMMO item are counted, so other items in the container are ignored.
        int left = 0; for (int i = 0; i < mlrs.getContainerSize(); i++) if (mlrs.getItem(i).is(BuiltInRegistries.ITEM.get(MlrsTruckEntity.AMMO))) left += mlrs.getItem(i).getCount();
        System.out.println("Rockets left in the truck: " + left);
        // DELIVERED counts payloads by type id, and 0 is printed when none of this type arrived.
        System.out.println("Far batches received by the client: " + PacketDistributor.DELIVERED.getOrDefault(MlrsFarPayload.TYPE.id(), 0));
        System.out.println("Vertices drawn: " + vertices + ", loop sounds playing at most: " + sounds);
        world.stop();
    }

    /** Clicks just inside the button, as the player does. */
    public static void click(Button button) { Minecraft.getInstance().screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0); }
    /**
     * This prints messages from shown to the end, so lines already printed by an earlier call are
     * skipped.
     */
    private static void messages(ServerPlayer player) { for (; shown < player.messages.size(); shown++) System.out.println("Action bar: " + player.messages.get(shown).getString()); }
    private static void print(String heading, ServerPlayer player) {
        messages(player);
        // renderFrame(0) renders the current screen once, and its text lines are what gets
        // printed.
        System.out.println(heading + ":"); for (String line : Minecraft.getInstance().renderFrame(0).lines) System.out.println("  " + line);
    }
}
