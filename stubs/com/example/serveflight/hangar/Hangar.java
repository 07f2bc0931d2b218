// Replacement of the serveflight mod: who owns a vehicle and who may use it (its owner, or anyone when it has none).
package com.example.serveflight.hangar;

import com.example.serveflight.entity.AircraftEntity;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class Hangar {
    private Hangar() {}
    public static UUID ownerOf(AircraftEntity vehicle) { return vehicle.owner; }
    public static boolean mayUse(AircraftEntity vehicle, Player player) { return vehicle.owner == null || vehicle.owner.equals(player.getUUID()); }
}
