// Stand-in for the host (Minecraft 1.21.1): a sound that updates itself every client tick until it stops.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final SoundEvent sound; protected final SoundSource source;
    protected double x, y, z; protected float volume = 1, pitch = 1; protected boolean looping, relative; protected int delay;
    protected Attenuation attenuation = Attenuation.LINEAR; private boolean stopped;
    /**
     * The random source is dropped in this stub, unlike the game, which keeps it for picking a
     * sound variant.
     */
    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { this.sound = sound; this.source = source; }
    public abstract void tick();
    public boolean canStartSilent() { return false; }
    public float getVolume() { return volume; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public boolean isStopped() { return stopped; }
    protected final void stop() { stopped = true; }
}
