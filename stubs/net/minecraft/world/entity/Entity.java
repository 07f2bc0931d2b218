// Stand-in for the host (Minecraft 1.21.1): an entity in a level, with riders, saved data and synced values.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    public enum RemovalReason { KILLED, DISCARDED }
    private final EntityType<?> type; private final Level level; private final int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID(); private Vec3 position = Vec3.ZERO, motion = Vec3.ZERO; private float yRot;
    private boolean onGround; private RemovalReason removed; private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>(); private CompoundTag persistentData = new CompoundTag();
    protected final SynchedEntityData entityData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type; this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this); defineSynchedData(builder); entityData = builder.build();
    }
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    public void tick() {}
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public void setPos(Vec3 pos) { position = pos; }
    public void setPos(double x, double y, double z) { setPos(new Vec3(x, y, z)); }
    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }
    public Vec3 getDeltaMovement() { return motion; }
    public void setDeltaMovement(Vec3 motion) { this.motion = motion; }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public double distanceToSqr(Entity other) { return position.subtract(other.position).lengthSqr(); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removed != null; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    /** Removal ejects the riders and leaves the vehicle. */
    public void remove(RemovalReason reason) { removed = reason; new ArrayList<>(passengers).forEach(Entity::stopRiding); stopRiding(); }
    public boolean startRiding(Entity vehicle) {
        if (this.vehicle != null || vehicle == this || !vehicle.canAddPassenger(this)) return false;
        this.vehicle = vehicle; vehicle.passengers.add(this); setPos(vehicle.position()); return true;
    }
    protected boolean canAddPassenger(Entity rider) { return passengers.isEmpty(); }
    public void stopRiding() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public List<Entity> getPassengers() { return Collections.unmodifiableList(passengers); }
    /** The first rider steers. */
    public Entity getControllingPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public CompoundTag getPersistentData() { return persistentData; }
    /**
     * Saves under X, Y, Z and Yaw with no motion, whereas the game writes Pos, Motion and Rotation
     * lists and stores the UUID as four ints; riders go into a compound keyed by index rather than
     * the game's list of tags carrying entity ids.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putUUID("UUID", uuid); tag.putDouble("X", getX()); tag.putDouble("Y", getY()); tag.putDouble("Z", getZ()); tag.putFloat("Yaw", yRot); tag.putBoolean("OnGround", onGround);
        tag.put("NeoForgeData", persistentData.copy());
        if (!passengers.isEmpty()) { CompoundTag riders = new CompoundTag(); for (int i = 0; i < passengers.size(); i++) riders.put(String.valueOf(i), passengers.get(i).saveWithoutId(new CompoundTag())); tag.put("Passengers", riders); }
        addAdditionalSaveData(tag); return tag;
    }
    /** Riders are not read here; the host spawns them from "Passengers" itself. */
    public void load(CompoundTag tag) {
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z")); yRot = tag.getFloat("Yaw"); onGround = tag.getBoolean("OnGround");
        persistentData = tag.getCompound("NeoForgeData").copy(); readAdditionalSaveData(tag);
    }
    protected void readAdditionalSaveData(CompoundTag tag) {}
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
