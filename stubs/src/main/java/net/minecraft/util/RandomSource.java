// Stand-in for Minecraft's RandomSource: a random generator (java.util.Random underneath).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    double nextDouble();

    float nextFloat();

    double nextGaussian();

    static RandomSource create() {
        // Backed by java.util.Random here; Minecraft's create() returns its own legacy generator.
        Random r = new Random();
        return new RandomSource() {
            @Override public int nextInt(int bound) { return r.nextInt(bound); }

            @Override public double nextDouble() { return r.nextDouble(); }

            @Override public float nextFloat() { return r.nextFloat(); }

            @Override public double nextGaussian() { return r.nextGaussian(); }
        };
    }
}
