// Stand-in for Minecraft's DamageSources: factory of damage sources by vanilla damage type.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final Map<ResourceKey<DamageType>, Holder<DamageType>> TYPES = new HashMap<>();

    public DamageSource source(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        Holder<DamageType> type;
        // Holders are made on first use with the id path as message id; Minecraft reads the damage
        // type registry, where mob_attack's message id is mob.
        synchronized (TYPES) { type = TYPES.computeIfAbsent(key, k -> new Holder.Reference<>(k, new DamageType(k.location().getPath()))); }
        return new DamageSource(type, directEntity, causingEntity);
    }

    public DamageSource generic() { return source(DamageTypes.GENERIC, null, null); }

    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT, null, null); }

    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }

    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }

    public DamageSource mobProjectile(Entity projectile, LivingEntity thrower) { return source(DamageTypes.MOB_PROJECTILE, projectile, thrower); }

    public DamageSource indirectMagic(Entity source, Entity indirect) { return source(DamageTypes.INDIRECT_MAGIC, source, indirect); }

    public DamageSource thorns(Entity source) { return source(DamageTypes.THORNS, source, source); }
}
