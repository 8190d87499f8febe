// Stand-in for Tensura's SimpleAuraParticleOptions: a coloured aura particle (rgb, alpha, size, rise speed, lifetime).
package io.github.manasmods.tensura.particle.option;

import net.minecraft.core.particles.ParticleOptions;

public record SimpleAuraParticleOptions(float red, float green, float blue, float alpha, float size, float speed, int lifetime) implements ParticleOptions {
}
