// Stand-in for Tensura: Legends' start-up: the true dragons (ids ending in _dragon) and a named character to meet, as entity types.
package com.tensuralegends;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;

public final class TensuraLegends {
    private TensuraLegends() {}

    public static void init() {
        for (String d : List.of("veldora_dragon", "velzard_dragon", "velgrynd_dragon"))
            BuiltInRegistries.ENTITY_TYPE.register(id(d), new EntityType<>(Mob::new, MobCategory.MONSTER, EntityDimensions.scalable(4f, 3f)));
        BuiltInRegistries.ENTITY_TYPE.register(id("shizu"), new EntityType<>(Mob::new, MobCategory.CREATURE, EntityDimensions.scalable(0.6f, 1.8f)));
    }

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("tensura_legends", path); }
}
