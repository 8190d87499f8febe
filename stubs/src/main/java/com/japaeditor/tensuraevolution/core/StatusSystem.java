// Stand-in for Tensura Evolution's StatusSystem: status levels from base max EP pay attribute points and SP, with chat lines and a status sync; the status screen's allocation and reset.
package com.japaeditor.tensuraevolution.core;

import com.japaeditor.tensuraevolution.network.StatusNetwork;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class StatusSystem {
    private StatusSystem() {}

    public static void update(ServerPlayer player) {
        StatusData.Data d = StatusData.of(player);
        if (!d.initialized) {
            d.initialized = true;
            d.points = StatusConfig.STARTING_POINTS.get();
            d.resets = ReleaseConfig.RESETS_PER_LEVEL.get();
        }
        long level = StatusRules.levelFor(EnergyHelper.getBaseMaxEP(player)), paid = d.paid;
        if (level <= paid) return;
        int perLevel = StatusConfig.POINTS_PER_LEVEL.get();
        long gained = StatusRules.rewardPoints(level, perLevel) - StatusRules.rewardPoints(paid, perLevel);
        int sp = (int) ((level - paid) * ReleaseConfig.SP_PER_LEVEL.get() + (level / 10 - paid / 10) * ReleaseConfig.SP_PER_MILESTONE.get());
        d.paid = level;
        d.resets = ReleaseConfig.RESETS_PER_LEVEL.get();
        StatusData.addPoints(player, gained);
        String message = "[Status] +" + gained + " attribute points (status level " + level + ")";
        player.sendSystemMessage(Component.literal(message));
        if (sp > 0) {
            ProgressionData.setSkillPoints(player, ProgressionData.getSkillPoints(player) + sp);
            player.sendSystemMessage(Component.literal("[Status] Level " + level + ": +" + sp + " SP"));
        }
        StatusData.changed(player);
        StatusNetwork.sync(player, 1, message);
    }

    /** The status screen's "+" on a stat: free points moved into it; false when there are not enough. */
    public static boolean allocate(ServerPlayer player, StatusRules.Stat stat, long amount) {
        StatusData.Data d = StatusData.of(player);
        if (amount <= 0 || d.points < amount) return false;
        d.points -= amount;
        d.alloc[stat.ordinal()] += amount;
        StatusData.changed(player);
        StatusNetwork.sync(player, 2, "");
        return true;
    }

    /** The status screen's reset: one reset used, every allocated point refunded (StatusResetRules); false with no reset left. */
    public static boolean reset(ServerPlayer player) {
        StatusData.Data d = StatusData.of(player);
        if (d.resets <= 0) return false;
        d.resets--;
        d.points += StatusResetRules.refund(d.alloc);
        d.alloc = new long[d.alloc.length];
        StatusData.changed(player);
        StatusNetwork.sync(player, 3, "");
        return true;
    }

    /** Recomputes the player's status after a change and sends it to the client. */
    public static void refresh(ServerPlayer player) { StatusNetwork.sync(player, 0, ""); }
}
