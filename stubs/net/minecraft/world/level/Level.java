// Stand-in for the host (Minecraft 1.21.1): a dimension with flat terrain and its entities; each tick advances time and ticks the entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public final boolean isClientSide; public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension; private final int ground; private final WorldBorder border = new WorldBorder();
    private final List<Entity> entities = new ArrayList<>(); protected long gameTime;
    protected Level(ResourceKey<Level> dimension, boolean clientSide, int ground) { this.dimension = dimension; isClientSide = clientSide; this.ground = ground; }
    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public long getGameTime() { return gameTime; }
    public WorldBorder getWorldBorder() { return border; }
    /** The terrain is flat at the height the level was made with. */
    public int getHeight(Heightmap.Types type, int x, int z) { return ground; }
    public int getMinBuildHeight() { return -64; }
    public List<Entity> getEntities() { return entities; }
    /** Posts EntityJoinLevelEvent; a cancelled join leaves the entity out. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity); return true;
    }
    /** Ticks every entity that rides nothing; riders are moved with their vehicle, then removed entities are dropped. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) if (!entity.isRemoved() && !entity.isPassenger()) {
            entity.tick(); for (Entity rider : entity.getPassengers()) { rider.setPos(entity.position()); rider.tick(); }
        }
        entities.removeIf(Entity::isRemoved);
    }
}
