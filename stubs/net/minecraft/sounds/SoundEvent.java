// Stand-in for the host (Minecraft 1.21.1): a kind of sound.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location); }
}
