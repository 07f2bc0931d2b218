// Replacement of the serveflight mod: its truck's entity type and item.
package com.example.serveflight;

import com.example.serveflight.entity.land.TruckEntity;
import com.example.serveflight.item.AircraftItem;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;

public final class Entities {
    private Entities() {}
    private static final EntityType<TruckEntity> TRUCK_TYPE = EntityType.Builder.of(TruckEntity::new, MobCategory.MISC).sized(2.4f, 2.4f).build("serveflight:truck");
    public static final Supplier<EntityType<TruckEntity>> TRUCK = () -> TRUCK_TYPE;
    public static final Item TRUCK_ITEM = new AircraftItem(new Item.Properties().stacksTo(1), level -> new TruckEntity(TRUCK_TYPE, level));
}
