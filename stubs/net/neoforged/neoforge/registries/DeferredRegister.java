// Stand-in for the host (NeoForge 21.1): entries named now and created into their registry when the host posts RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> key; private final String namespace;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>(); private final Map<ResourceLocation, T> values = new HashMap<>();
    private DeferredRegister(ResourceKey<? extends Registry<T>> key, String namespace) { this.key = key; this.namespace = namespace; }
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) { return new DeferredRegister<>(key, namespace); }
    /** The holder throws until the entry has been registered. */
    @SuppressWarnings("unchecked") public <I extends T> Supplier<I> register(String name, Supplier<? extends I> factory) {
        // A repeated name replaces the earlier factory in this stub, unlike NeoForge, which throws
        // on a duplicate registration.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name); entries.put(id, factory);
        return () -> { T value = values.get(id); if (value == null) throw new NullPointerException("Registry Object not present: " + id); return (I) value; };
    }
    /**
     * Calling this twice adds a second listener here, whereas NeoForge throws.
     */
    @SuppressWarnings("unchecked") public void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, event -> {
            if (!event.getRegistryKey().equals(key)) return;
            Registry<T> registry = (Registry<T>) BuiltInRegistries.BY_KEY.get(key);
            entries.forEach((id, factory) -> { T value = factory.get(); values.put(id, value); registry.register(id, value); });
        });
    }
}
