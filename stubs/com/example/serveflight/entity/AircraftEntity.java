// Replacement of the serveflight mod: the base of its vehicles, with health capped by the profile, an owner and seats.
package com.example.serveflight.entity;

import com.example.serveflight.entity.misc.VehicleData;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public abstract class AircraftEntity extends Entity {
    public UUID owner; private float health;
    protected AircraftEntity(EntityType<? extends AircraftEntity> type, Level level) { super(type, level); health = getVehicleData().health; }
    public abstract VehicleData getVehicleData();
    public abstract Item asItem();
    public int getPassengerSpace() { return 1; }
    @Override protected boolean canAddPassenger(Entity rider) { return getPassengers().size() < getPassengerSpace(); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(getVehicleData().health, health)); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); if (owner != null) tag.putUUID("Owner", owner); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { setHealth(tag.getFloat("Health")); owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null; }
}
