// Stand-in for the host (Minecraft 1.21.1): the client's own player.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, UUID uuid) { super(level); setUUID(uuid); }
}
