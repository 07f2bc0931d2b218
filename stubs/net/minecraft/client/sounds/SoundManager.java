// Stand-in for the host (Minecraft 1.21.1): plays sounds (silent ones only if they may start silent), ticks them and drops stopped ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<AbstractTickableSoundInstance> playing = new ArrayList<>();
    public void play(SoundInstance sound) { if ((sound.getVolume() > 0 || sound.canStartSilent()) && sound instanceof AbstractTickableSoundInstance t) playing.add(t); }
    public List<AbstractTickableSoundInstance> playing() { return playing; }
    public void tick() { for (var sound : new ArrayList<>(playing)) sound.tick(); playing.removeIf(AbstractTickableSoundInstance::isStopped); }
}
