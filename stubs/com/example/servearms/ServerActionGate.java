// Replacement of the servearms mod: players whose actions are locked.
package com.example.servearms;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class ServerActionGate {
    private ServerActionGate() {}
    public static final Set<UUID> LOCKED = new HashSet<>();
    public static boolean locked(Player player) { return LOCKED.contains(player.getUUID()); }
}
