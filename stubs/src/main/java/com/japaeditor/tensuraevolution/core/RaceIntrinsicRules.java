// Stand-in for Tensura Evolution's RaceIntrinsicRules: a race's intrinsic skill is only for the races born with it and the races they evolve into.
package com.japaeditor.tensuraevolution.core;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class RaceIntrinsicRules {
    private RaceIntrinsicRules() {}

    private static boolean intrinsic(ManasRace race, ResourceLocation skill, LivingEntity entity) {
        for (ManasSkill s : race.getIntrinsicSkills(race.createDefaultInstance(), entity)) if (skill.equals(s.getRegistryName())) return true;
        return false;
    }

    /** Ids of the races born with the skill. */
    static List<String> races(ResourceLocation skill) {
        List<String> out = new ArrayList<>();
        for (ManasRace race : RaceAPI.getRaceRegistry()) if (intrinsic(race, skill, null)) out.add(race.getRegistryName().toString());
        return out;
    }

    public static boolean isRaceExclusiveCandidate(ResourceLocation skill) { return !races(skill).isEmpty(); }

    // The lineage: the player's race and every race that evolves into it.
    public static boolean belongsToLineage(ServerPlayer player, ResourceLocation skill) {
        ManasRace current = RaceAPI.getRaceFrom(player).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (current == null) return false;
        for (ManasRace race : RaceAPI.getRaceRegistry())
            if (intrinsic(race, skill, player) && reaches(race, current, player, new HashSet<>())) return true;
        return false;
    }

    private static boolean reaches(ManasRace from, ManasRace to, LivingEntity entity, Set<ManasRace> seen) {
        if (from == to) return true;
        if (!seen.add(from)) return false;
        for (ManasRace next : from.getNextEvolutions(from.createDefaultInstance(), entity)) if (reaches(next, to, entity, seen)) return true;
        return false;
    }
}
