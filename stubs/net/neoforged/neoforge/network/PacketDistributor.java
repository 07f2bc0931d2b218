// Stand-in for the host (NeoForge 21.1): sends a payload between the server and the in-process client. It is written with its
// registered codec, read back, and handed to the other side's handler; a player without the client connected gets nothing.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}
    /** How many payloads of each type have been handed to a handler. */
    public static final Map<ResourceLocation, Integer> DELIVERED = new HashMap<>();
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player.connection.connected()) deliver(PayloadRegistrar.TO_CLIENT, payload, Minecraft.getInstance().player);
    }
    public static void sendToServer(CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        Minecraft.getInstance().singleplayerServer.getAllLevels().stream().flatMap(level -> level.players().stream())
                .filter(p -> p.getUUID().equals(client.getUUID())).findFirst()
                .ifPresent(p -> deliver(PayloadRegistrar.TO_SERVER, payload, p));
    }
    @SuppressWarnings("unchecked")
    private static void deliver(Map<ResourceLocation, PayloadRegistrar.Registration> side, CustomPacketPayload payload, Player receiver) {
        PayloadRegistrar.Registration registration = side.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        ByteBuf buffer = Unpooled.buffer();
        ((StreamCodec<ByteBuf, CustomPacketPayload>) registration.codec()).encode(buffer, payload);
        CustomPacketPayload read = ((StreamCodec<ByteBuf, CustomPacketPayload>) registration.codec()).decode(buffer);
        DELIVERED.merge(payload.type().id(), 1, Integer::sum);
        ((IPayloadHandler<CustomPacketPayload>) registration.handler()).handle(read, () -> receiver);
    }
}
