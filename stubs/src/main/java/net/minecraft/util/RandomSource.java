// Stand-in for Minecraft's net.minecraft.util.RandomSource: random numbers, backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Only four draw methods exist here; Minecraft's RandomSource also has nextBoolean, nextGaussian
 * and more.
 */
public interface RandomSource {
    static RandomSource create(long seed) {
        return new JavaRandom(new Random(seed));
    }

    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    record JavaRandom(Random random) implements RandomSource {
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
    }
}
