/*
 * Plays one looping flight sound per far track. Each tick it moves the sound to the track's
 * extrapolated position and sets the volume from the distance to the player. It stops once its
 * entry is gone or replaced, or when the level or player is absent.
 */
package com.example.servemlrs.client;

import com.example.servearms.Snd;
import com.example.servemlrs.FarPresentation;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class MlrsLoopSound extends AbstractTickableSoundInstance {
    private final UUID uuid; private final MlrsFarClient.Entry owner;
    private MlrsLoopSound(UUID uuid, MlrsFarClient.Entry owner, SoundEvent event) {
        // With no attenuation, distance falloff comes only from the volume set in tick. The
        // near-silent starting volume is replaced on the first tick.
        super(event, SoundSource.HOSTILE, RandomSource.create()); this.uuid = uuid; this.owner = owner; looping = true; delay = 0; relative = false;
        attenuation = SoundInstance.Attenuation.NONE; volume = 0.001f; pitch = 0.85f;
    }
    public static void start(UUID uuid, MlrsFarClient.Entry entry) { SoundEvent sound = Snd.event("missile_fly"); if (sound != null) Minecraft.getInstance().getSoundManager().play(new MlrsLoopSound(uuid, entry, sound)); }
    /**
     * Allowing a silent start lets the sound begin despite its tiny initial volume.
     */
    @Override public boolean canStartSilent() { return true; }
    @Override public void tick() {
        Minecraft mc = Minecraft.getInstance(); var entry = MlrsFarClient.get(uuid);
        // The identity check also stops this sound when the UUID now maps to a new Entry, for
        // example after an epoch or world reset, because that entry starts its own sound.
        if (mc.level == null || mc.player == null || entry != owner) { stop(); return; }
        Vec3 p = MlrsFarClient.position(entry, mc.level.getGameTime()); x = p.x; y = p.y; z = p.z;
        // Peak volume is 0.55, multiplied by the sound weight for the distance.
        volume = (float)(0.55 * FarPresentation.weights(mc.player.position().distanceTo(p), true).sound());
    }
}
