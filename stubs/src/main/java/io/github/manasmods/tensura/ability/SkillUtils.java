// Stand-in for Tensura's SkillUtils: whether an entity has, or has mastered, a skill.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SkillUtils {
    private SkillUtils() {}

    public static boolean hasSkill(Entity entity, ManasSkill skill) {
        return entity instanceof LivingEntity le && SkillAPI.getSkillsFrom(le).getSkill(skill).isPresent();
    }

    public static boolean isSkillMastered(Entity entity, ManasSkill skill) {
        return entity instanceof LivingEntity le && SkillAPI.getSkillsFrom(le).getSkill(skill).map(i -> i.isMastered(le)).orElse(false);
    }
}
