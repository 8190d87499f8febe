// Stand-in for Tensura's ShockWaveParticleOptions: a coloured expanding ring (rgb, alpha, radius, rotation, vertical).
package io.github.manasmods.tensura.particle.option;

import net.minecraft.core.particles.ParticleOptions;

public record ShockWaveParticleOptions(float red, float green, float blue, float alpha, float radius, float rotation, boolean vertical) implements ParticleOptions {
}
