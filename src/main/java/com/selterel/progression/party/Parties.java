package com.selterel.progression.party;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Party abstraction. Groups are defined by FTB Teams when that mod is loaded,
 * and collapse to "just you" otherwise. FTB API calls live in FtbTeamsImpl and
 * any failure there falls back to the solo behaviour.
 */
public final class Parties {
    private Parties() {}

    /**
     * Null until first asked, then cached for the rest of the run.
     */
    private static Boolean ftb;

    public static boolean ftb() {
        return ftb != null ? ftb : (ftb = ModList.get().isLoaded("ftbteams"));
    }

    /** The party identity: an FTB party-team id, the player's own UUID when FTB Teams is absent,
     *  or null when the player is not in an FTB party team. */
    public static UUID party(ServerPlayer player) {
        if (!ftb()) return player.getUUID();
        try {
            // FtbTeamsImpl is reached only once ftbteams is loaded, so its API classes are touched
            // only then. Any failure there counts as solo.
            return FtbTeamsImpl.party(player);
        } catch (Throwable t) {
            return player.getUUID();
        }
    }

    /** True when b is a member of party a; without FTB Teams, plain id equality.
     *  Null ids never match. */
    public static boolean sameParty(MinecraftServer server, UUID a, UUID b) {
        // A null from party(), meaning not in a party, never matches anything.
        if (a == null || b == null) return false;
        if (!ftb()) return a.equals(b);
        try {
            return FtbTeamsImpl.isMember(a, b);
        } catch (Throwable t) {
            // degrade to exact-id match
            return a.equals(b);
        }
    }

    /** Members of a party id who are currently online. */
    public static Collection<ServerPlayer> online(MinecraftServer server, UUID party) {
        if (party == null) return List.of();
        if (ftb()) {
            try {
                return FtbTeamsImpl.online(party);
            } catch (Throwable t) {
                // party() fell back to the player's own UUID: solo
            }
        }
        // Solo fallback: the party id is taken as the single member's player UUID.
        ServerPlayer player = server.getPlayerList().getPlayer(party);
        return player == null ? List.of() : List.of(player);
    }

    /** Member count of a party, for the cap calculation. Solo = 1. */
    public static int memberCount(UUID party) {
        if (!ftb()) return 1;
        try {
            return FtbTeamsImpl.memberCount(party);
        } catch (Throwable t) {
            return 1;
        }
    }

    /** Whether the player leads their party. Without FTB Teams everyone is their own party's leader. */
    public static boolean isLeader(ServerPlayer player) {
        if (!ftb()) return true;
        try {
            return FtbTeamsImpl.isLeader(player);
        } catch (Throwable t) {
            // If the lookup fails, the player is treated as leader, as in solo play.
            return true;
        }
    }

    /** The party's display name (FTB team name), or a generic fallback. */
    public static Component name(UUID party) {
        if (!ftb()) return Component.literal("Party");
        try {
            return FtbTeamsImpl.name(party);
        } catch (Throwable t) {
            return Component.literal("Party");
        }
    }

    /** Companion cap by party size: 2 + 2×members, at most 10. */
    public static int capacity(UUID party) {
        // E.g. 1 member gives 4, 3 members give 8, 4 or more give 10.
        return Math.min(10, 2 + 2 * memberCount(party));
    }

    /** System message to every online member of a party. */
    public static void message(MinecraftServer server, UUID party, Component msg) {
        for (ServerPlayer member : online(server, party)) member.sendSystemMessage(msg);
    }
}
