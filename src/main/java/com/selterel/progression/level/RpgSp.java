/*
 * Zeroes the per-level and per-milestone skill point config values, and adds to a player's stored
 * skill points with the total clamped at zero.
 */
package com.selterel.progression.level;

import com.japaeditor.tensuraevolution.core.ProgressionData;
import com.japaeditor.tensuraevolution.core.ReleaseConfig;

import net.minecraft.server.level.ServerPlayer;

final class RpgSp {
    private RpgSp() {}

    static void disableRpgSp() {
        ReleaseConfig.SP_PER_LEVEL.set(0);
        ReleaseConfig.SP_PER_MILESTONE.set(0);
    }

    static void add(ServerPlayer player, int amount) {
        ProgressionData.setSkillPoints(player, Math.max(0, ProgressionData.getSkillPoints(player) + amount));
    }
}
