// Stand-in for Tensura Evolution's ShopState: one shop entry as the shop screen shows it to a player (price, state, requirements, hover, what is missing).
package com.japaeditor.tensuraevolution.core;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ShopState {
    private ShopState() {}

    public record Item(int cost, boolean learned, boolean restricted, boolean raceCompatible, boolean starterEligible,
                       String requirements, List<String> raceTags, String hover, String missing) {}

    public static Item describeItem(ServerPlayer player, SkillCatalog.Entry entry) {
        ResourceLocation id = entry.id();
        boolean learned = SkillAPI.getSkillsFrom(player).getSkill(id).filter(ShopAcquisition::owned).isPresent();
        List<String> races = RaceIntrinsicRules.races(id);
        int cost = BuildAffinityPricing.quote(player, entry).finalCost();
        String requirements = PrerequisiteRules.requirement(id);
        String hover = entry.skill().getName().getString() + " (" + entry.category() + ", " + cost + " SP)"
                + (requirements.isEmpty() ? "" : "\n" + requirements);
        String missing = learned ? "" : PrerequisiteRules.missingRequirement(player, id);
        return new Item(cost, learned, RestrictionRules.isRestricted(id), races.isEmpty() || RaceIntrinsicRules.belongsToLineage(player, id),
                "UNIQUE".equalsIgnoreCase(entry.category()) && !ProgressionData.hasChosenStarterUnique(player),
                requirements, races, hover, missing);
    }
}
