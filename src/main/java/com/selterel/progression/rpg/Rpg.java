package com.selterel.progression.rpg;

import com.japaeditor.tensuraevolution.network.StatusNetwork;
import com.selterel.progression.net.RpgStatSync;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Guarded bridge to Tensura Evolution's stat/point pool. Every call returns a neutral
 * value when TE is absent or fails.
 */
public final class Rpg {
    private Rpg() {}

    /**
     * Null means not yet checked. If ModList is null at the first call, false is cached for the
     * rest of the run.
     */
    private static Boolean loaded;

    public static boolean loaded() {
        if (loaded == null) {
            loaded = ModList.get() != null && ModList.get().isLoaded("tensuraevolution");
        }
        return loaded;
    }

    public static long allocated(Player player, String statName) {
        if (!loaded()) {
            return 0L;
        }
        try {
            // RpgImpl, and the TE classes it references, are only reached after loaded() passes.
            // Throwable also covers linkage errors and unknown stat names.
            return RpgImpl.allocated(player, statName);
        } catch (Throwable t) {
            return 0L;
        }
    }

    /** Effective stat value; on the client, the value synced from the server. */
    public static long effective(Player player, String statName) {
        if (!loaded()) {
            return 0L;
        }
        // The client never calls into TE's server-side data and only reads what RpgStatSync
        // received.
        if (player.level().isClientSide) {
            return RpgStatSync.client(statName); // server-pushed value
        }
        try {
            return RpgImpl.effective(player, statName);
        } catch (Throwable t) {
            return 0L;
        }
    }

    public static long totalAllocated(Player player) {
        // Sums the six STATS only. It is 0 when TE is absent or every lookup fails.
        long sum = 0;
        for (String stat : ClassStats.STATS) {
            sum += allocated(player, stat);
        }
        return sum;
    }

    /** Re-sends TE's stat snapshot to the client (safe no-op on failure). */
    public static void resync(ServerPlayer player) {
        if (!loaded()) {
            return;
        }
        try {
            StatusNetwork.sync(player, 0, "");
        } catch (Throwable ignored) {
            // TE unavailable/incompatible: skip sync, never crash
        }
    }

    /** Adds points into TE's own pool. */
    public static void addPoints(ServerPlayer player, long amount) {
        // Zero and negative amounts are ignored, so this can never take points away.
        if (!loaded() || amount <= 0) {
            return;
        }
        try {
            RpgImpl.addPoints(player, amount);
        } catch (Throwable t) {
            // TE unavailable/incompatible: skip silently, never crash
        }
    }

    /** Lets TE recompute the player's stats. */
    public static void refresh(ServerPlayer player) {
        if (!loaded()) {
            return;
        }
        try {
            RpgImpl.refresh(player);
        } catch (Throwable t) {
            // TE unavailable/incompatible: skip silently, never crash
        }
    }

    /** TE's paid level for the player (0 if absent). */
    public static long level(ServerPlayer player) {
        if (!loaded()) {
            return 0L;
        }
        try {
            return RpgImpl.level(player);
        } catch (Throwable t) {
            return 0L;
        }
    }

    /**
     * Outgoing-aura bonus (fraction): STR and DEX scaled by TE's config, plus WIS
     * unless the damage is Battle Will.
     */
    public static double auraBonus(ServerPlayer player, boolean battleWill) {
        if (!loaded()) {
            return 0.0;
        }
        try {
            return RpgImpl.auraBonus(player, battleWill);
        } catch (Throwable t) {
            return 0.0;
        }
    }

    /**
     * Caps TE's spent stat points at {@code budget} and sets the free points to the rest.
     * Returns the points refunded by the one-time reset.
     */
    public static long syncBudget(ServerPlayer player, long budget, boolean refundOnce) {
        // Also returns 0 when TE is absent or throws, so callers cannot tell "nothing refunded"
        // from "not applied".
        if (!loaded()) {
            return 0;
        }
        try {
            return RpgImpl.syncBudget(player, budget, refundOnce);
        } catch (Throwable t) {
            return 0;
        }
    }

    /** Points TE itself would grant: starting points plus level reward points. */
    public static long rpgOwnPoints(ServerPlayer player) {
        if (!loaded()) {
            return 0L;
        }
        try {
            return RpgImpl.rpgOwnPoints(player);
        } catch (Throwable t) {
            return 0L;
        }
    }
}
