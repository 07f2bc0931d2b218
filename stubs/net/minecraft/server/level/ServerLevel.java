// Stand-in for the host (Minecraft 1.21.1): a level on the server, with its chunks.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server; private final ServerChunkCache chunkSource;
    /** Chunks within generatedRadius of chunk 0,0 are generated when the level is made. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int ground, int generatedRadius) {
        // The level adds itself to the server here, whereas the game's server creates and holds
        // its levels itself.
        super(dimension, false, ground); this.server = server; chunkSource = new ServerChunkCache(this, generatedRadius); server.addLevel(this);
    }
    public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public List<ServerPlayer> players() { return getEntities().stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList(); }
    public boolean hasChunkAt(BlockPos pos) { return chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null; }
    public boolean isPositionEntityTicking(BlockPos pos) { return chunkSource.entityTicking(pos.getX() >> 4, pos.getZ() >> 4); }
    @Override public void tick() { chunkSource.tick(); super.tick(); }
}
