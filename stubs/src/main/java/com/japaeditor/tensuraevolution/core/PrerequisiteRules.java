// Stand-in for Tensura Evolution's PrerequisiteRules: a skill that needs another skill fully learned first.
package com.japaeditor.tensuraevolution.core;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class PrerequisiteRules {
    private static final Map<ResourceLocation, ResourceLocation> NEEDS = Map.of(tensura("raphael"), tensura("great_sage"),
            tensura("beelzebuth"), tensura("predator"), tensura("ultraspeed_regeneration"), tensura("self_regeneration"),
            tensura("scale_armor"), tensura("dragon_skin"));

    private PrerequisiteRules() {}

    private static ResourceLocation tensura(String path) { return ResourceLocation.fromNamespaceAndPath("tensura", path); }

    /** "Requires X" for a skill with a prerequisite, "" otherwise. */
    static String requirement(ResourceLocation skill) {
        ResourceLocation need = NEEDS.get(skill);
        if (need == null) return "";
        ManasSkill s = SkillAPI.getSkillRegistry().get(need);
        return "Requires " + (s == null ? need.toString() : s.getName().getString());
    }

    public static String missingRequirement(ServerPlayer player, ResourceLocation skill) {
        ResourceLocation need = NEEDS.get(skill);
        if (need == null || SkillAPI.getSkillsFrom(player).getSkill(need).filter(ShopAcquisition::owned).isPresent()) return "";
        return requirement(skill) + ".";
    }
}
