// Stand-in for Tensura's SkillHelper: learning a skill through ManasCore's storage.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.LivingEntity;

public final class SkillHelper {
    private SkillHelper() {}

    public static boolean learnSkill(LivingEntity entity, ManasSkill skill) { return SkillAPI.getSkillsFrom(entity).learnSkill(skill); }
}
