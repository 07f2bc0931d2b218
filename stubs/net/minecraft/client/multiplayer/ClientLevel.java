// Stand-in for the host (Minecraft 1.21.1): the client's copy of a level.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, int ground, long gameTime) { super(dimension, true, ground); this.gameTime = gameTime; }
}
