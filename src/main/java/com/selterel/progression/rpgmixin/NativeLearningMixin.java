/*
 * Wraps the skill's addLearnPoint so that a player learning a skill whose mastery is still below
 * zero goes through NativeLearning.addLearnPoint, but only when ShopImpl.nativeAllowed reports
 * true. In every other case the original method runs with the same arguments.
 */
package com.selterel.progression.rpgmixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.selterel.progression.shop.NativeLearning;
import com.selterel.progression.shop.ShopImpl;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = TensuraSkill.class, remap = false)
public abstract class NativeLearningMixin {

    /**
     * WrapMethod replaces the whole call, and original.call runs the unmodified body, so returning
     * early here means the original never runs.
     */
    @WrapMethod(method = "addLearnPoint(Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;Lnet/minecraft/world/entity/LivingEntity;ID)Z", remap = false)
    private boolean selteRel$nativeLearning(ManasSkillInstance skill, LivingEntity owner, int amount,
                                                  double forceMastery, Operation<Boolean> original) {
        // Only players with negative mastery are diverted; mastery -0.5 is checked, while 0.0 goes
        // straight to the original.
        if (owner instanceof Player && skill.getMastery() < 0.0D) {
            boolean allowed;
            try {
                allowed = ShopImpl.nativeAllowed();
            } catch (Throwable ignored) {
                allowed = false;
            }
            if (allowed) {
                // The cast through Object is needed because the mixin class is not a TensuraSkill
                // at compile time, though at runtime this is the skill instance.
                return NativeLearning.addLearnPoint((TensuraSkill) (Object) this, skill, owner, amount, forceMastery);
            }
        }
        return original.call(skill, owner, amount, forceMastery);
    }
}
