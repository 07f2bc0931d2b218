// Replacement of the serveflight mod: each server's hangar, the planes of each owner, kept in or out in the world.
package com.example.serveflight.hangar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

public final class HangarData {
    public enum State { IN, OUT }
    public static final class Plane {
        public final UUID sid; public State state; public UUID entity; public String type;
        public Plane(UUID sid, State state, UUID entity, String type) { this.sid = sid; this.state = state; this.entity = entity; this.type = type; }
    }
    private static final Map<MinecraftServer, HangarData> BY_SERVER = new WeakHashMap<>();
    private final Map<UUID, List<Plane>> byOwner = new HashMap<>(); private boolean dirty;
    public static HangarData get(MinecraftServer server) { return BY_SERVER.computeIfAbsent(server, s -> new HangarData()); }
    public List<Plane> of(UUID owner) { return byOwner.computeIfAbsent(owner, k -> new ArrayList<>()); }
    public Plane bySid(UUID sid) { return byOwner.values().stream().flatMap(List::stream).filter(p -> Objects.equals(p.sid, sid)).findFirst().orElse(null); }
    public void setDirty() { dirty = true; }
    public boolean isDirty() { return dirty; }
}
