// Stand-in for Tensura's TensuraSkill: a ManasSkill with a colored name, magicule/aura costs and skill damage sources.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

public abstract class TensuraSkill extends ManasSkill {
    public MutableComponent getColoredName() { return getName(); }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }

    public DamageSource createSource(ManasSkillInstance instance, LivingEntity entity, ResourceKey<DamageType> type, int mode) {
        return entity.damageSources().source(type, entity, entity);
    }
}
