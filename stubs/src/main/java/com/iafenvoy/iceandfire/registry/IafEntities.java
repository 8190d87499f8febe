// Stand-in for Ice and Fire's entity registry: the three dragons and the creatures named by id, as iceandfire:<name>.
package com.iafenvoy.iceandfire.registry;

import com.iafenvoy.iceandfire.entity.DragonBaseEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;

public final class IafEntities {
    static {
        for (String dragon : new String[]{"fire_dragon", "ice_dragon", "lightning_dragon"}) register(dragon, DragonBaseEntity::new, MobCategory.CREATURE, 4f, 3f);
        register("hippogryph", Mob::new, MobCategory.CREATURE, 1.7f, 1.6f);
        register("hippocampus", Mob::new, MobCategory.WATER_CREATURE, 1.95f, 0.95f);
        register("cockatrice", Mob::new, MobCategory.CREATURE, 0.95f, 0.95f);
        register("amphithere", Mob::new, MobCategory.CREATURE, 2.5f, 1.25f);
        register("sea_serpent", Mob::new, MobCategory.WATER_CREATURE, 0.5f, 0.5f);
    }

    private static <T extends Entity> void register(String name, EntityType.EntityFactory<T> factory, MobCategory category, float w, float h) {
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("iceandfire", name), new EntityType<>(factory, category, EntityDimensions.scalable(w, h)));
    }
}
