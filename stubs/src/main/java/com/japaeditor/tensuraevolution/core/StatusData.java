// Stand-in for Tensura Evolution's StatusData: each player's stat allocations, free points, paid status levels, revision and resets (by UUID).
package com.japaeditor.tensuraevolution.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;

public final class StatusData {
    private static final Map<UUID, Data> DATA = new HashMap<>();

    private StatusData() {}

    static final class Data {
        long[] alloc = new long[StatusRules.Stat.values().length];
        long points, paid, revision;
        int resets;
        boolean initialized;
    }

    static synchronized Data of(Player player) { return DATA.computeIfAbsent(player.getUUID(), u -> new Data()); }

    public static long[] allocations(Player player) { return of(player).alloc.clone(); }

    public static void allocations(Player player, long[] alloc) { of(player).alloc = Arrays.copyOf(alloc, StatusRules.Stat.values().length); }

    public static long stat(Player player, StatusRules.Stat stat) { return of(player).alloc[stat.ordinal()]; }

    public static void addPoints(Player player, long amount) { of(player).points += amount; }

    public static void changed(Player player) { of(player).revision++; }

    public static long paid(Player player) { return of(player).paid; }

    public static boolean initialized(Player player) { return of(player).initialized; }

    public static long points(Player player) { return of(player).points; }

    public static void setPoints(Player player, long points) { of(player).points = points; }

    public static long revision(Player player) { return of(player).revision; }

    public static int resetsRemaining(Player player) { return of(player).resets; }
}
