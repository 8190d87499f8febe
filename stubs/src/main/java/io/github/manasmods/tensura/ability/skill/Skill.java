// Stand-in for Tensura's Skill: a TensuraSkill of a skill type (common, extra, unique, ultimate), named in the type's color, with its acquiring magicule cost, trained by use.
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;

public class Skill extends TensuraSkill {
    private final SkillType type;
    private final double acquiringCost;

    public Skill(SkillType type) { this(type, 0); }

    public Skill(SkillType type, double acquiringCost) { this.type = type; this.acquiringCost = acquiringCost; }

    @Override public double getAcquiringMagiculeCost(ManasSkillInstance instance) { return acquiringCost; }

    public SkillType getType() { return type; }

    // Using a skill trains it: each press adds a mastery point.
    @Override public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) { instance.addMasteryPoint(entity); }

    @Override public MutableComponent getColoredName() { return getName().withStyle(type.color); }

    public enum SkillType {
        COMMON(ChatFormatting.GRAY), EXTRA(ChatFormatting.AQUA), UNIQUE(ChatFormatting.GOLD), ULTIMATE(ChatFormatting.LIGHT_PURPLE);

        private final ChatFormatting color;

        SkillType(ChatFormatting color) { this.color = color; }
    }
}
