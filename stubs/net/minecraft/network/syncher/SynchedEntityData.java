// Stand-in for the host (Minecraft 1.21.1): an entity's synced values; only defined keys can be set.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

public final class SynchedEntityData {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final Map<Integer, Object> values;
    private SynchedEntityData(Map<Integer, Object> values) { this.values = values; }
    /**
     * The owner is ignored and ids come from one global counter; the game numbers them per entity
     * class, after its superclasses' ids.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) { return new EntityDataAccessor<>(IDS.incrementAndGet(), serializer); }
    @SuppressWarnings("unchecked") public <T> T get(EntityDataAccessor<T> key) { return (T) values.get(key.id()); }
    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("undefined data " + key.id());
        values.put(key.id(), value);
    }

    public static final class Builder {
        private final Map<Integer, Object> values = new HashMap<>();
        public Builder(Entity entity) {}
        public <T> Builder define(EntityDataAccessor<T> key, T value) { values.put(key.id(), value); return this; }
        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
