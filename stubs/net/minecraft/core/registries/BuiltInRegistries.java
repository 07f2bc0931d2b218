// Stand-in for the host (Minecraft 1.21.1): the built-in registries, filled during registration.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}
    /** Unknown ids give the air item, as in the game. */
    public static final Registry<Item> ITEM = new Registry<>(ResourceLocation.fromNamespaceAndPath("minecraft", "air"), Item.AIR);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(null, null);
    public static final Map<ResourceKey<?>, Registry<?>> BY_KEY = Map.of(Registries.ITEM, ITEM, Registries.ENTITY_TYPE, ENTITY_TYPE);
}
