// Stand-in for Tensura's particle registry: the particle types the mod names, registered under "tensura:<name>".
package io.github.manasmods.tensura.registry.particle;

import java.util.function.Supplier;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class TensuraParticleTypes {
    public static final Supplier<SimpleParticleType> RED_FIRE = register("red_fire");
    public static final Supplier<SimpleParticleType> SNOWFLAKE = register("snowflake");
    public static final Supplier<SimpleParticleType> LIGHTNING_SPARK = register("lightning_spark");
    public static final Supplier<SimpleParticleType> BLACK_FIRE = register("black_fire");
    public static final Supplier<SimpleParticleType> SOLAR_FLASH = register("solar_flash");

    private TensuraParticleTypes() {}

    private static Supplier<SimpleParticleType> register(String path) {
        SimpleParticleType type = new SimpleParticleType();
        BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.fromNamespaceAndPath("tensura", path), type);
        return () -> type;
    }
}
