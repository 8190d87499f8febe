// Stand-in for Tensura's TensuraDamageHelper: Battle Will damage is damage of a type in the tensura:battlewill tag.
package io.github.manasmods.tensura.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public final class TensuraDamageHelper {
    private static final TagKey<DamageType> BATTLEWILL = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", "battlewill"));

    private TensuraDamageHelper() {}

    public static boolean isBattlewill(DamageSource source, Entity attacker) { return source.is(BATTLEWILL) && source.getEntity() == attacker; }
}
