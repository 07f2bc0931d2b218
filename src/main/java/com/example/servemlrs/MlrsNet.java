/*
 * Registers the mod's three payloads under version 1. Far rocket state and the console-open
 * message go to the client, and launcher actions come back to the server. Every handler runs
 * queued on the main thread. The nonce in Open reaches the client screen, and Act carries a nonce
 * back into the truck's request or cancel call.
 */
package com.example.servemlrs;

import com.example.servemlrs.client.MlrsFarClient;
import com.example.servemlrs.client.MlrsScreen;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class MlrsNet {
    private MlrsNet() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(MlrsFarPayload.TYPE, MlrsFarPayload.CODEC,
                (packet, context) -> context.enqueueWork(() ->
                        MlrsFarClient.accept(packet)));
        registrar.playToServer(Act.TYPE, Act.CODEC, (action, context) ->
                context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    // An action applies only when mode is 0 to 2, the sender rides an MLRS truck
                    // whose entity id matches, and the truck authorizes the sender. Otherwise it
                    // is silently dropped.
                    if (action.mode < 0 || action.mode > 2
                            || !(player.getVehicle() instanceof MlrsTruckEntity truck)
                            || truck.getId() != action.entity
                            || !truck.authorized(player.getUUID())) return;
                    // Mode 2 cancels with the given nonce. Modes 0 and 1 make a request at x, z,
                    // with true passed only for mode 0.
                    boolean ok = action.mode == 2
                            ? truck.cancelRequest(player, action.nonce)
                            : truck.request(player, action.nonce, action.x,
                                    action.z, action.mode == 0);
                    // The action bar shows acceptance or refusal, chosen by the truck's boolean
                    // result.
                    player.displayClientMessage(Component.literal(ok
                            ? "РСЗО: принято"
                            : "РСЗО: отказ (оператор, очередь, готовность или cooldown)"),
                            true);
                }));
        registrar.playToClient(Open.TYPE, Open.CODEC, (open, context) ->
                context.enqueueWork(() -> MlrsScreen.open(open)));
    }

    /**
     * Client-to-server launcher action. Mode is written as a byte and read unsigned, so values
     * above 2 arrive as 3 to 255 and the handler rejects them.
     */
    public record Act(int entity, long nonce, int mode, double x,
            double z) implements CustomPacketPayload {
        public static final Type<Act> TYPE = new Type<>(ResourceLocation
                .fromNamespaceAndPath("servemlrs", "act"));
        public static final StreamCodec<ByteBuf, Act> CODEC = StreamCodec.of(
                (b, a) -> { b.writeInt(a.entity); b.writeLong(a.nonce);
                    b.writeByte(a.mode); b.writeDouble(a.x); b.writeDouble(a.z); },
                b -> new Act(b.readInt(), b.readLong(), b.readUnsignedByte(),
                        b.readDouble(), b.readDouble()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Server-to-client console opener carrying the truck's entity id, the request nonce and the
     * truck's block X and Z.
     */
    public record Open(int entity, long nonce, int x,
            int z) implements CustomPacketPayload {
        public static final Type<Open> TYPE = new Type<>(ResourceLocation
                .fromNamespaceAndPath("servemlrs", "open"));
        public static final StreamCodec<ByteBuf, Open> CODEC = StreamCodec.of(
                (b, o) -> { b.writeInt(o.entity); b.writeLong(o.nonce);
                    b.writeInt(o.x); b.writeInt(o.z); },
                b -> new Open(b.readInt(), b.readLong(), b.readInt(), b.readInt()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
