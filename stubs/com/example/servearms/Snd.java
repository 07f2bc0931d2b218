// Replacement of the servearms mod: the sound events it registers.
package com.example.servearms;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class Snd {
    private Snd() {}
    private static final Map<String, SoundEvent> EVENTS = Map.of("missile_fly",
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("servearms", "missile_fly")));
    /** The registered sound of that name, or null. */
    public static SoundEvent event(String name) { return EVENTS.get(name); }
}
