// Replacement of the serveflight mod: a vehicle profile read from JSON: its maximum health and container slots.
package com.example.serveflight.entity.misc;

import com.google.gson.JsonObject;

public final class VehicleData {
    public final float health; public final int slots;
    public VehicleData(JsonObject json) { health = json.get("health").getAsFloat(); slots = json.get("slots").getAsInt(); }
}
