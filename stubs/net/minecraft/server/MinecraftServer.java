// Stand-in for the host (Minecraft 1.21.1): the in-memory server; a tick ticks every level, then posts ServerTickEvent.Post.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>(); private final Commands commands = new Commands(); private int tickCount;
    public void addLevel(ServerLevel level) { levels.add(level); }
    public List<ServerLevel> getAllLevels() { return levels; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }
    /**
     * Only the Post event is posted here; NeoForge also posts ServerTickEvent.Pre before the
     * levels tick.
     */
    public void tickServer() { tickCount++; levels.forEach(ServerLevel::tick); NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this)); }
}
