// Stand-in for the host (Minecraft 1.21.1): an entity kind with its factory and size.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public record EntityType<T extends Entity>(EntityFactory<T> factory, String id, float width, float height,
        int trackingRange, int updateInterval, boolean fireImmune) {
    public static final EntityType<Player> PLAYER = Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6f, 1.8f).build("minecraft:player");
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }
    public T create(Level level) { return factory.create(this, level); }
    @Override public String toString() { return id; }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory; private float width = 1, height = 1; private int range = 5, interval = 3; private boolean fireImmune;
        private Builder(EntityFactory<T> factory) { this.factory = factory; }
        /**
         * The category is ignored in this stub, unlike Minecraft, whose builder keeps it on the
         * built type.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> clientTrackingRange(int chunks) { range = chunks; return this; }
        public Builder<T> updateInterval(int ticks) { interval = ticks; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public EntityType<T> build(String id) { return new EntityType<>(factory, id, width, height, range, interval, fireImmune); }
    }
}
