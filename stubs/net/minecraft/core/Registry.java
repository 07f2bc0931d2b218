// Stand-in for the host (Minecraft 1.21.1): a registry of ids to values; an unknown id gives the default value.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();
    private final T defaultValue; private final ResourceLocation defaultId;
    public Registry(ResourceLocation defaultId, T defaultValue) { this.defaultId = defaultId; this.defaultValue = defaultValue; }
    public void register(ResourceLocation id, T value) { byId.put(id, value); byValue.put(value, id); }
    public T get(ResourceLocation id) { return byId.getOrDefault(id, defaultValue); }
    public ResourceLocation getKey(T value) { return byValue.getOrDefault(value, defaultId); }
}
