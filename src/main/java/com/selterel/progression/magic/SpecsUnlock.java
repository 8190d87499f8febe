/*
 * Writes spell and school unlock state into the specs unlock attachment. open() unlocks the given
 * spells at their top tier along with their schools. undoElementUnlocks relocks, one time per
 * player, spells the player has not learned. Both methods store the attachment and sync only when
 * something changed.
 */
package com.selterel.progression.magic;

import com.specs.irons_spellbooks.unlock.SpellUnlockAttachments;
import com.specs.irons_spellbooks.unlock.SpellUnlockData;
import com.specs.irons_spellbooks.unlock.UnlockNetworking;
import com.selterel.compat.IronsBridge;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.Collection;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

final class SpecsUnlock {
    private SpecsUnlock() {}

    // Runs once per player: relocks fully unlocked multi-level spells the player has not learned
    static void undoElementUnlocks(ServerPlayer player, Set<String> learned) {
        if (player.getPersistentData().getBoolean("tc_codex_undo_222")) return;
        // The flag is set before the scan, so a failure later in the method is not retried on a
        // later tick.
        player.getPersistentData().putBoolean("tc_codex_undo_222", true);

        SpellUnlockData data = player.getData(SpellUnlockAttachments.UNLOCKS.get());
        boolean changed = false;
        for (AbstractSpell spell : IronsBridge.allSpells()) {
            if (spell == null || learned.contains(spell.getSpellId())) continue;
            ResourceLocation id = spell.getSpellResource();
            if (!data.isSpellUnlocked(id)) continue;
            // For example, a spell with max level 5 at tier 5 is relocked with tier 0, while tier
            // 3 of 5 is kept. Spells with max level 1 are never relocked.
            if (data.getUnlockedTier(id) >= Math.max(1, spell.getMaxLevel()) && spell.getMaxLevel() > 1) {
                data.setSpellUnlocked(id, false);
                data.setUnlockedTier(id, 0);
                changed = true;
            }
        }
        if (changed) {
            player.setData(SpellUnlockAttachments.UNLOCKS.get(), data);
            UnlockNetworking.applyAccessAndSync(player);
        }
    }

    static void open(ServerPlayer player, Collection<AbstractSpell> spells) {
        if (spells.isEmpty()) return;
        SpellUnlockData data = player.getData(SpellUnlockAttachments.UNLOCKS.get());
        boolean changed = false;

        for (AbstractSpell spell : spells) {
            ResourceLocation id = spell.getSpellResource();
            ResourceLocation school = spell.getSchoolType().getId();

            if (!data.isSpellUnlocked(id)) {
                data.setSpellUnlocked(id, true);
                changed = true;
            }
            // Raises a spell reporting 0 levels to tier 1.
            int max = Math.max(1, spell.getMaxLevel());
            if (data.getUnlockedTier(id) < max) {
                data.setUnlockedTier(id, max);
                changed = true;
            }
            if (!data.isSchoolUnlocked(school)) {
                data.setSchoolUnlocked(school, true);
                changed = true;
            }
        }
        // Writing back and syncing only on change avoids a sync on every call.
        if (changed) {
            player.setData(SpellUnlockAttachments.UNLOCKS.get(), data);
            UnlockNetworking.applyAccessAndSync(player);
        }
    }
}
