/*
 * For players that have a race, makes sure a soul type is set, rolling one if it is empty. It then
 * learns the manipulation-or-transform skill and the resistance skill of the primary soul type and
 * every bonus soul type. Each skill lookup and each learn is guarded on its own, so a failure
 * skips only that skill.
 */
package com.selterel.progression.magic;

import com.github.hvnbael.trnightmare.capability.ISoulData;
import com.github.hvnbael.trnightmare.capability.SoulType;
import com.github.hvnbael.trnightmare.util.SoulCapabilityProvider;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

final class NightmareSoul {
    private NightmareSoul() {}

    static void ensure(ServerPlayer player) {
        boolean hasRace;
        try {
            hasRace = RaceAPI.getRaceFrom(player).getRace().isPresent();
        } catch (Throwable ignored) {
            hasRace = false;
        }
        if (!hasRace) return;

        SoulType primary = ISoulData.getSoulType(player);
        if (primary == null || primary == SoulType.EMPTY) {
            SoulCapabilityProvider.rollAndApplySoulType(player);
            primary = ISoulData.getSoulType(player);
            // If rolling still leaves no soul type, no skills are learned.
            if (primary == null || primary == SoulType.EMPTY) return;
        }

        List<SoulType> souls = new ArrayList<>();
        souls.add(primary);
        ISoulData data = ISoulData.get(player);
        // Bonus soul types are added only when soul data exists; empty or null entries are skipped
        // in the loop below.
        if (data != null) souls.addAll(data.getBonusSoulTypes());

        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        for (SoulType soul : souls) {
            if (soul == null || soul == SoulType.EMPTY) continue;
            learn(storage, safe(soul::getManipulationOrTransformSkill));
            learn(storage, safe(soul::getResistanceSkill));
        }
    }

    private interface SkillSupplier {
        ManasSkill get();
    }

    /**
     * Turns a getter that throws into null, which learn() then ignores.
     */
    private static ManasSkill safe(SkillSupplier supplier) {
        try {
            return supplier.get();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Learns the skill only when storage has nothing under its registry id, so repeated ticks do
     * not learn it again. Errors are dropped.
     */
    private static void learn(SkillStorage storage, ManasSkill skill) {
        if (skill == null) return;
        try {
            if (storage.getSkill(SkillAPI.getSkillRegistry().getId(skill)).isEmpty()) storage.learnSkill(skill);
        } catch (Throwable ignored) {
        }
    }
}
