// Replacement of the tnnet mod: far tracking. Every 5 server ticks, and on the tick after a level is invalidated, each provider
// hands each player of a level the level's entities it accepts, in batches of at most 64 (one empty batch when there are none).
package com.trination.tnnet.track;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class FarExtensions {
    public interface Provider {
        boolean accepts(Entity entity);
        void send(ServerPlayer player, long tick, List<Entity> batch);
    }
    public static final int PERIOD = 5, BATCH = 64;
    private static final List<Provider> PROVIDERS = new ArrayList<>(); private static final Set<ServerLevel> STALE = new HashSet<>();
    static { NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> {
        for (ServerLevel level : event.getServer().getAllLevels()) if (STALE.remove(level) | event.getServer().getTickCount() % PERIOD == 0) send(level);
    }); }
    private FarExtensions() {}
    public static void register(Provider provider) { PROVIDERS.add(provider); }
    public static void invalidate(ServerLevel level) { STALE.add(level); }
    private static void send(ServerLevel level) {
        for (Provider provider : PROVIDERS) {
            List<Entity> accepted = level.getEntities().stream().filter(e -> !e.isRemoved() && provider.accepts(e)).toList();
            for (ServerPlayer player : level.players()) for (int i = 0; i == 0 || i < accepted.size(); i += BATCH)
                provider.send(player, level.getGameTime(), accepted.subList(i, Math.min(i + BATCH, accepted.size())));
        }
    }
}
