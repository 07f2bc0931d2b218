// Replacement of the serveradar mod: the country each player belongs to.
package com.example.serveradar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class RadarApi {
    private RadarApi() {}
    public static final Map<UUID, String> COUNTRIES = new HashMap<>();
    /** The player's country, or null for none. */
    public static String countryOf(Player player) { return COUNTRIES.get(player.getUUID()); }
}
