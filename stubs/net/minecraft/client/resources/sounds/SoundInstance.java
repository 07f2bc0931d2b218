// Stand-in for the host (Minecraft 1.21.1): a playing sound.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }
    boolean canStartSilent();
    float getVolume();
}
