// Stand-in for the host (Minecraft 1.21.1): a player on the server.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /**
     * Created with the player here; the game assigns the connection when the player joins.
     */
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public ServerPlayer(ServerLevel level) { super(level); server = level.getServer(); }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this); }
}
