/*
 * Most methods forward one call to Tensura Evolution's status classes, turning stat names into its
 * Stat enum by name. syncBudget carries the logic. It reads the allocations and prices them with
 * TE's reset rules. Once per player it may wipe an overspent allocation, a fact recorded in the
 * player's persistent "tc_prog" tag. It then strips any remaining excess one point at a time and
 * sets the free points to what is left of the budget.
 */
package com.selterel.progression.rpg;

import com.japaeditor.tensuraevolution.core.CharacterReset;
import com.japaeditor.tensuraevolution.core.StatusConfig;
import com.japaeditor.tensuraevolution.core.StatusData;
import com.japaeditor.tensuraevolution.core.StatusResetRules;
import com.japaeditor.tensuraevolution.core.StatusRules;
import com.japaeditor.tensuraevolution.core.StatusSystem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Direct calls into Tensura Evolution's classes; only reached behind {@link Rpg#loaded()}.
 */
final class RpgImpl {
    private RpgImpl() {}

    static long allocated(Player player, String statName) {
        long[] alloc = StatusData.allocations(player);
        // An unknown name makes valueOf throw, and Rpg turns that into 0. A null or too-short
        // allocation array also yields 0.
        int idx = StatusRules.Stat.valueOf(statName).ordinal();
        return alloc != null && idx < alloc.length ? alloc[idx] : 0L;
    }

    static long effective(Player player, String statName) {
        return StatusData.stat(player, StatusRules.Stat.valueOf(statName));
    }

    static void addPoints(ServerPlayer player, long amount) {
        StatusData.addPoints(player, amount);
        StatusData.changed(player);
    }

    static void refresh(ServerPlayer player) {
        StatusSystem.refresh(player);
    }

    static long level(ServerPlayer player) {
        return StatusData.paid(player);
    }

    /** STR * strength factor + DEX * dex attack factor (+ WIS * wis damage factor unless Battle Will). */
    static double auraBonus(ServerPlayer player, boolean battleWill) {
        double str = StatusData.stat(player, StatusRules.Stat.STRENGTH);
        double dex = StatusData.stat(player, StatusRules.Stat.DEXTERITY);
        double wis = StatusData.stat(player, StatusRules.Stat.WISDOM);
        // For example, STR 10 and DEX 5 with factors 0.02 and 0.01 give 0.25. WIS adds to that
        // only for non-Battle-Will damage.
        return str * StatusConfig.STRENGTH.get()
                + dex * StatusConfig.DEX_ATTACK.get()
                + (battleWill ? 0.0 : wis * StatusConfig.WIS_DAMAGE.get());
    }

    /**
     * Enforces the class-derived budget on TE's stat allocations: strips points above
     * the budget one at a time from the highest stat. Once per player, an overspent
     * allocation is reset entirely and its points refunded.
     */
    static long syncBudget(ServerPlayer player, long budget, boolean refundOnce) {
        if (!StatusData.initialized(player) || CharacterReset.pending(player)) {
            return 0; // not yet set up or a reset is pending: leave TE alone
        }
        long[] alloc = StatusData.allocations(player);
        // "invested" is the total that StatusResetRules.refund reports for the current
        // allocations. That total, not a plain sum, is compared with the budget.
        long invested = StatusResetRules.refund(alloc);
        long refund = 0;
        // getCompound hands back a new empty tag when none exists, which is why it is written back
        // at the next put.
        CompoundTag tag = player.getPersistentData().getCompound("tc_prog");

        // The flag is set whether or not a wipe happened, so each later call only strips.
        if (refundOnce && !tag.getBoolean("attr_budget_v1")) {
            if (invested > budget) {
                // After the wipe invested is 0, so the stripping block below is skipped even
                // though alloc still holds the old values.
                StatusData.allocations(player, new long[alloc.length]);
                refund = invested;
                invested = 0;
            }
            tag.putBoolean("attr_budget_v1", true);
            player.getPersistentData().put("tc_prog", tag);
        }

        boolean stripped = false;
        if (invested > budget) {
            alloc = alloc.clone();
            long excess = invested - budget;
            // Each pass removes one point from the largest allocation, with ties going to the
            // lowest index. For example, {5,3,5} with an excess of 3 goes {4,3,5}, {4,3,4}, then
            // {3,3,4}. If every entry reaches 0 first, the loop stops with excess left over.
            while (excess > 0) {
                int best = -1;
                for (int i = 0; i < alloc.length; i++) {
                    if (alloc[i] > 0 && (best < 0 || alloc[i] > alloc[best])) {
                        best = i;
                    }
                }
                if (best < 0) {
                    break;
                }
                alloc[best]--;
                excess--;
                invested--;
            }
            StatusData.allocations(player, alloc);
            stripped = true;
        }

        // Clamped at zero, so an overspend left after an early stop gives no free points.
        long dueFree = Math.max(0, budget - invested);
        if (stripped) {
            StatusSystem.refresh(player); // recompute stats after stripping
        }
        // A write happens only when free points differ or allocations were wiped or stripped. A
        // wipe also triggers a stat recompute after the new points are set.
        if (StatusData.points(player) != dueFree || refund > 0 || stripped) {
            StatusData.setPoints(player, dueFree);
            StatusData.changed(player);
            if (refund > 0) {
                StatusSystem.refresh(player);
            }
        }
        return refund;
    }

    static long rpgOwnPoints(ServerPlayer player) {
        // Starting points plus the level reward points TE's rules give for the paid level.
        return StatusConfig.STARTING_POINTS.get()
                + StatusRules.rewardPoints(StatusData.paid(player), StatusConfig.POINTS_PER_LEVEL.get());
    }
}
