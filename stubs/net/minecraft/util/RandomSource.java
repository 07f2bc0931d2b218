// Stand-in for the host (Minecraft 1.21.1): a source of random numbers.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random = new Random();
    public static RandomSource create() { return new RandomSource(); }
    public long nextLong() { return random.nextLong(); }
}
