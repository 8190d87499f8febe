// Stand-in for Tensura Evolution's SkillPointSystem: buying a shop skill with SP (checks, price, payment, the skill learned, a chat line).
package com.japaeditor.tensuraevolution.core;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class SkillPointSystem {
    private SkillPointSystem() {}

    private static boolean refuse(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text).withStyle(ChatFormatting.RED));
        return false;
    }

    public static boolean buy(ServerPlayer player, ResourceLocation skillId) {
        SkillCatalog.Entry entry = SkillCatalog.find(skillId);
        if (entry == null) return refuse(player, skillId + " is not sold in the shop.");
        if (CharacterReset.pending(player)) return refuse(player, "Finish your character reset first.");
        String name = entry.skill().getName().getString();
        if (RestrictionRules.isRestricted(skillId)) return refuse(player, name + " can only be acquired in a special way.");
        if (SkillAPI.getSkillsFrom(player).getSkill(skillId).filter(ShopAcquisition::owned).isPresent())
            return refuse(player, "You already have " + name + ".");
        String missing = PrerequisiteRules.missingRequirement(player, skillId);
        if (!missing.isEmpty()) return refuse(player, missing);
        int cost = BuildAffinityPricing.quote(player, entry).finalCost();
        int sp = ProgressionData.getSkillPoints(player);
        if (!ProgressionData.spendSkillPoints(player, cost)) return refuse(player, name + " costs " + cost + " SP, you have " + sp + ".");
        if (!ShopAcquisition.learn(player, entry.skill())) {
            ProgressionData.setSkillPoints(player, ProgressionData.getSkillPoints(player) + cost);
            return refuse(player, "Could not learn " + name + "; your SP were returned.");
        }
        SkillRefundRules.record(player.getPersistentData(), skillId.toString(), cost);
        player.sendSystemMessage(Component.literal("Learned " + name + " for " + cost + " SP.").withStyle(ChatFormatting.GREEN));
        return true;
    }
}
