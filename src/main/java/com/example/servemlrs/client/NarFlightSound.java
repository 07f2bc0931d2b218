/*
 * Plays a looping client sound that follows a NarRocket and fades with the player's distance.
 * start queues it only when the "missile_fly" event resolves; tick then tracks the rocket and
 * stops once it is removed, resolved or in another level.
 */
package com.example.servemlrs.client;

import com.example.servearms.Snd;
import com.example.servemlrs.FarPresentation;
import com.example.servemlrs.NarRocket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class NarFlightSound extends AbstractTickableSoundInstance {
    private final NarRocket r;

    private NarFlightSound(NarRocket r, SoundEvent e) {
        super(e, SoundSource.HOSTILE, RandomSource.create());
        this.r = r;
        this.looping = true;
        this.delay = 0;
        this.relative = false;
        // No built-in falloff; loudness comes only from the distance weight set in tick.
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.x = r.getX();
        this.y = r.getY();
        this.z = r.getZ();
        // Near-silent until the first tick; canStartSilent lets the manager still start it.
        this.volume = 0.001F;
        this.pitch = 0.85F;
    }

    public static void start(NarRocket r) {
        SoundEvent e = Snd.event("missile_fly");
        if (e != null) Minecraft.getInstance().getSoundManager().play(new NarFlightSound(r, e));
    }

    @Override public boolean canStartSilent() { return true; }

    @Override
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != r.level() || mc.player == null || r.isRemoved() || r.resolved()) {
            stop();
            return;
        }
        x = r.getX();
        y = r.getY();
        z = r.getZ();
        // Peak volume 0.55, scaled by FarPresentation's sound weight for the current distance.
        volume = (float) (0.55 * FarPresentation.weights(mc.player.distanceTo(r), true).sound());
    }
}
