// Replacement of the serveflight mod: vehicle profiles loaded from data, on the server and on the client.
package com.example.serveflight.data;

import com.example.serveflight.entity.misc.VehicleData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class VehicleDataLoader {
    private VehicleDataLoader() {}
    public static final Map<ResourceLocation, VehicleData> REGISTRY = new HashMap<>(), CLIENT_REGISTRY = new HashMap<>();
}
