// Stand-in for Tensura Evolution's ProgressionData: each player's skill points (SP) and whether the starter unique was chosen (by UUID).
package com.japaeditor.tensuraevolution.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public final class ProgressionData {
    private static final Map<UUID, Data> DATA = new HashMap<>();

    private ProgressionData() {}

    private static final class Data {
        int skillPoints;
        boolean starterUnique;
    }

    private static synchronized Data of(ServerPlayer player) { return DATA.computeIfAbsent(player.getUUID(), u -> new Data()); }

    public static int getSkillPoints(ServerPlayer player) { return of(player).skillPoints; }

    public static void setSkillPoints(ServerPlayer player, int points) { of(player).skillPoints = Math.max(0, points); }

    public static boolean spendSkillPoints(ServerPlayer player, int amount) {
        Data d = of(player);
        if (amount < 0 || d.skillPoints < amount) return false;
        d.skillPoints -= amount;
        return true;
    }

    public static boolean hasChosenStarterUnique(ServerPlayer player) { return of(player).starterUnique; }

    static void chooseStarterUnique(ServerPlayer player) { of(player).starterUnique = true; }
}
