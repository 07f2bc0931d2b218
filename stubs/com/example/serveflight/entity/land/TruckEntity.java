// Replacement of the serveflight mod: its truck, a ground vehicle with a container sized by its profile, and night lights.
package com.example.serveflight.entity.land;

import com.example.serveflight.Entities;
import com.example.serveflight.data.VehicleDataLoader;
import com.example.serveflight.entity.AircraftEntity;
import com.example.serveflight.entity.misc.VehicleData;
import com.google.gson.JsonParser;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class TruckEntity extends AircraftEntity {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("serveflight", "truck");
    private static final VehicleData DEFAULT = new VehicleData(JsonParser.parseString("{\"health\": 60, \"slots\": 18}").getAsJsonObject());
    private final ItemStack[] items; private final Night night = new Night();
    public TruckEntity(EntityType<? extends TruckEntity> type, Level level) { super(type, level); items = new ItemStack[getVehicleData().slots]; Arrays.fill(items, ItemStack.EMPTY); }
    @Override public VehicleData getVehicleData() { VehicleData data = (level().isClientSide ? VehicleDataLoader.CLIENT_REGISTRY : VehicleDataLoader.REGISTRY).get(ID); return data == null ? DEFAULT : data; }
    @Override public Item asItem() { return Entities.TRUCK_ITEM; }
    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public ItemStack removeItem(int slot, int count) { return items[slot].split(count); }
    /** The container is saved with the entity, so there is nothing else to mark. */
    public void setChanged() {}
    public Night night() { return night; }
    /** Falls to the terrain; on the ground the truck stops moving vertically and loses half its horizontal speed a tick. */
    @Override public void tick() {
        Vec3 v = getDeltaMovement(), next = position().add(v);
        int ground = level().getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(next.x), (int) Math.floor(next.z));
        setOnGround(next.y <= ground); setPos(next.x, Math.max(ground, next.y), next.z);
        setDeltaMovement(onGround() ? new Vec3(v.x * 0.5, 0, v.z * 0.5) : v.add(0, -0.08, 0));
        super.tick();
    }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag); CompoundTag slots = new CompoundTag();
        for (int i = 0; i < items.length; i++) if (!items[i].isEmpty()) slots.put(String.valueOf(i), items[i].save(new CompoundTag()));
        tag.put("Items", slots);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag); Arrays.fill(items, ItemStack.EMPTY); CompoundTag slots = tag.getCompound("Items");
        for (String key : slots.getAllKeys()) { int i = Integer.parseInt(key); if (i < items.length) items[i] = ItemStack.parse(slots.getCompound(key)); }
    }

    /** The headlights, on while the truck is in use; shutdown turns them off. */
    public static final class Night {
        private boolean lights = true;
        public void shutdown() { lights = false; }
    }
}
