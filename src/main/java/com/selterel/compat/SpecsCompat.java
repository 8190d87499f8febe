/*
 * Copies the known spells with their tiers and the school locks into the player's spell-unlock
 * attachment, then calls applyAccessAndSync once everything is written.
 */
package com.selterel.compat;

import com.specs.irons_spellbooks.unlock.SpellUnlockAttachments;
import com.specs.irons_spellbooks.unlock.SpellUnlockData;
import com.specs.irons_spellbooks.unlock.UnlockNetworking;

import java.util.Collection;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Mirror the unlocked spells and schools into the spell-unlock attachment. */
final class SpecsCompat {
    private SpecsCompat() {}

    static void apply(ServerPlayer player, Map<String, Integer> spells,
                      Collection<String> locked, Collection<String> allSchools) {
        SpellUnlockData unlocks = player.getData(SpellUnlockAttachments.UNLOCKS.get());
        for (Map.Entry<String, Integer> entry : spells.entrySet()) {
            // Each key must be a valid resource location string; parse throws on one that is not.
            ResourceLocation spell = ResourceLocation.parse(entry.getKey());
            unlocks.setSpellUnlocked(spell, true);
            // The tier is only raised: a stored tier 3 with a given value 2 stays 3.
            if (unlocks.getUnlockedTier(spell) < entry.getValue()) {
                unlocks.setUnlockedTier(spell, entry.getValue());
            }
        }
        for (String school : allSchools) {
            // Every school in allSchools is written, unlocked unless it is in locked; schools
            // absent from allSchools keep their state.
            unlocks.setSchoolUnlocked(ResourceLocation.parse(school), !locked.contains(school));
        }
        UnlockNetworking.applyAccessAndSync(player);
    }
}
