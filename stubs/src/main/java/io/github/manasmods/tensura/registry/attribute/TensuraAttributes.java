// Stand-in for Tensura's attributes, registered under "tensura:<name>" (only those the mod names).
package io.github.manasmods.tensura.registry.attribute;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class TensuraAttributes {
    public static final Holder<Attribute> MAX_MAGICULE = register("max_magicule", 0);
    public static final Holder<Attribute> MAX_AURA = register("max_aura", 0);
    public static final Holder<Attribute> MAGICULE_REGENERATION_MULTIPLIER = register("magicule_regeneration_multiplier", 1);

    private TensuraAttributes() {}

    public static void init() {
        register("presence_concealment", 0);
        for (String s : List.of("chant_speed", "magic_cost_multiplier", "flame_boost", "water_boost",
                "wind_boost", "earth_boost", "lightning_boost", "darkness_boost", "light_boost", "space_boost")) register(s, 1);
    }

    private static Holder<Attribute> register(String path, double defaultValue) {
        return BuiltInRegistries.ATTRIBUTE.register(ResourceLocation.fromNamespaceAndPath("tensura", path),
                new RangedAttribute("attribute.name.tensura." + path, defaultValue, 0, Double.MAX_VALUE));
    }
}
