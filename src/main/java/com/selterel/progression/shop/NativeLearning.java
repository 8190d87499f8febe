package com.selterel.progression.shop;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Tensura's own learning step for a skill that is still being learned (mastery below 0), taken when the
 * RPG System allows native acquisition. The step is repeated here rather than calling
 * {@code addLearnPoint} again, which {@code NativeLearningMixin} wraps and would route straight back.
 */
public final class NativeLearning {
    private NativeLearning() {}

    /** Adds {@code amount} learning points, or learns the skill at once on a roll below {@code forceMastery};
     *  true when this step finished the learning. */
    public static boolean addLearnPoint(TensuraSkill skill, ManasSkillInstance instance, LivingEntity owner,
                                        int amount, double forceMastery) {
        // A skill already learned (mastery 0 or more) is left alone and this step reports false.
        if (instance.getMastery() >= 0) return false;
        // A forceMastery of 0 or less never forces.
        boolean forced = forceMastery > 0 && owner.getRandom().nextDouble() < forceMastery;
        // Capped at 0: mastery -5 plus 8 becomes 0, not 3.
        instance.setMastery(forced ? 0 : Math.min(0, instance.getMastery() + amount));
        instance.markDirty();
        // Both the instance and the owner's skill storage are marked dirty.
        SkillAPI.getSkillsFrom(owner).markDirty();
        // Still below 0: learning goes on and no message is sent.
        if (instance.getMastery() < 0) return false;
        if (owner instanceof Player player) {
            player.sendSystemMessage(Component.translatable("tensura.skill.learned", skill.getName()));
        }
        return true;
    }
}
