// Stand-in for Minecraft's EntityType: category, size and factory of an entity kind; vanilla kinds the mod names are registered here.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Eye heights here are 0.85 times the height; several vanilla types set their own, and the
     * player's is 1.62 rather than 1.53.
     */
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6f, 1.8f);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Wolf> WOLF = register("wolf", Wolf::new, MobCategory.CREATURE, 0.6f, 0.85f);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0f, 0f);
    /**
     * These kinds create a plain Mob here rather than Minecraft's own classes such as Ocelot or
     * Goat, so none of their behavior comes along.
     */
    public static final EntityType<Mob> OCELOT = register("ocelot", Mob::new, MobCategory.CREATURE, 0.6f, 0.7f);
    public static final EntityType<Mob> GOAT = register("goat", Mob::new, MobCategory.CREATURE, 0.9f, 1.3f);
    public static final EntityType<Mob> HORSE = register("horse", Mob::new, MobCategory.CREATURE, 1.3965f, 1.6f);
    /**
     * The wither is fire immune in Minecraft but not here, since fireImmune() is always false.
     */
    public static final EntityType<Mob> WITHER = register("wither", Mob::new, MobCategory.MONSTER, 0.9f, 3.5f);
    public static final EntityType<Mob> SPIDER = register("spider", Mob::new, MobCategory.MONSTER, 1.4f, 0.9f);
    public static final EntityType<Mob> POLAR_BEAR = register("polar_bear", Mob::new, MobCategory.CREATURE, 1.4f, 1.4f);
    public static final EntityType<Mob> DOLPHIN = register("dolphin", Mob::new, MobCategory.WATER_CREATURE, 0.9f, 0.6f);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, MobCategory.MISC, 0.6f, 1.95f);
    public static final EntityType<Mob> PARROT = register("parrot", Mob::new, MobCategory.CREATURE, 0.5f, 0.9f);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, MobCategory category, float w, float h) {
        EntityType<T> type = new EntityType<>(factory, category, EntityDimensions.scalable(w, h));
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(id), type);
        return type;
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public MobCategory getCategory() { return category; }

    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        // Unregistered gives entity.unregistered here; Minecraft gives
        // entity.unregistered_sadface.
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    // No entity kind here is immune to fire.
    public boolean fireImmune() { return false; }

    public EntityDimensions getDimensions() { return dimensions; }

    public float getWidth() { return dimensions.width(); }

    public float getHeight() { return dimensions.height(); }

    public boolean is(TagKey<EntityType<?>> tag) {
        ResourceLocation id = getKey(this);
        return id != null && tag.members().contains(id);
    }

    @Override public String toString() { return String.valueOf(getKey(this)); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> sized(float width, float height) { dimensions = EntityDimensions.scalable(width, height); return this; }

        public Builder<T> eyeHeight(float eyeHeight) { dimensions = dimensions.withEyeHeight(eyeHeight); return this; }

        // How far clients see the entity (in chunks); one client here sees everything.
        public Builder<T> clientTrackingRange(int range) { return this; }

        public EntityType<T> build(String id) { return new EntityType<>(factory, category, dimensions); }
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
