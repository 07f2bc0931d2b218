// Stand-in for the host (Minecraft 1.21.1): a player's connection; the in-process client is connected as the player of its UUID.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }
    public boolean connected() { var client = Minecraft.getInstance().player; return client != null && client.getUUID().equals(player.getUUID()); }
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return connected() && PayloadRegistrar.TO_CLIENT.containsKey(type.id()); }
}
