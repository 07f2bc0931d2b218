// Stand-in for the host (NeoForge 21.1): records each payload's codec and handler for one direction.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Registration(StreamCodec<? super ByteBuf, ?> codec, IPayloadHandler<?> handler) {}
    public static final Map<ResourceLocation, Registration> TO_CLIENT = new HashMap<>(), TO_SERVER = new HashMap<>();
    /**
     * The version is ignored in this stub, unlike NeoForge, which checks it against the other
     * side's.
     */
    public PayloadRegistrar(String version) {}
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new Registration(codec, handler)); return this;
    }
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new Registration(codec, handler)); return this;
    }
}
