// Stand-in for Tensura's Skill: a TensuraSkill of a skill type (common, extra), named in the type's color.
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;

public class Skill extends TensuraSkill {
    private final SkillType type;

    public Skill(SkillType type) { this.type = type; }

    public SkillType getType() { return type; }

    @Override public MutableComponent getColoredName() { return getName().withStyle(type.color); }

    public enum SkillType {
        COMMON(ChatFormatting.GRAY), EXTRA(ChatFormatting.AQUA);

        private final ChatFormatting color;

        SkillType(ChatFormatting color) { this.color = color; }
    }
}
