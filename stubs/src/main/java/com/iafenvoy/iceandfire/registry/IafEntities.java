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
    public static final EntityType<DragonBaseEntity> FIRE_DRAGON = register("fire_dragon", DragonBaseEntity::new, MobCategory.CREATURE, 4f, 3f);
    public static final EntityType<DragonBaseEntity> ICE_DRAGON = register("ice_dragon", DragonBaseEntity::new, MobCategory.CREATURE, 4f, 3f);
    public static final EntityType<DragonBaseEntity> LIGHTNING_DRAGON = register("lightning_dragon", DragonBaseEntity::new, MobCategory.CREATURE, 4f, 3f);
    public static final EntityType<Mob> HIPPOGRYPH = register("hippogryph", Mob::new, MobCategory.CREATURE, 1.7f, 1.6f);
    public static final EntityType<Mob> HIPPOCAMPUS = register("hippocampus", Mob::new, MobCategory.WATER_CREATURE, 1.95f, 0.95f);
    public static final EntityType<Mob> COCKATRICE = register("cockatrice", Mob::new, MobCategory.CREATURE, 0.95f, 0.95f);
    public static final EntityType<Mob> AMPHITHERE = register("amphithere", Mob::new, MobCategory.CREATURE, 2.5f, 1.25f);
    public static final EntityType<Mob> SEA_SERPENT = register("sea_serpent", Mob::new, MobCategory.WATER_CREATURE, 0.5f, 0.5f);

    private static <T extends Entity> EntityType<T> register(String name, EntityType.EntityFactory<T> factory, MobCategory category, float w, float h) {
        EntityType<T> type = new EntityType<>(factory, category, EntityDimensions.scalable(w, h));
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("iceandfire", name), type);
        return type;
    }
}
