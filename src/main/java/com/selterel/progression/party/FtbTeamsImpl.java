package com.selterel.progression.party;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** All FTB Teams API touch lives here; loaded only when the mod is present. */
final class FtbTeamsImpl {
    private FtbTeamsImpl() {}

    private static Optional<Team> team(UUID teamId) {
        // With the manager not loaded every lookup is empty, so callers below get their defaults.
        return FTBTeamsAPI.api().isManagerLoaded()
                ? FTBTeamsAPI.api().getManager().getTeamByID(teamId) : Optional.empty();
    }

    /** The player's party-team id, the player's own UUID while the team manager isn't loaded,
     *  or null when the player is not in a party team. */
    static UUID party(ServerPlayer player) {
        // Before the manager loads, the player counts as a solo party under their own UUID, as
        // Parties does without FTB Teams.
        if (!FTBTeamsAPI.api().isManagerLoaded()) return player.getUUID();
        var team = FTBTeamsAPI.api().getManager().getTeamForPlayer(player);
        // A team that is not a party team yields null, which callers treat as not in a party.
        return (team.isPresent() && team.get().isPartyTeam()) ? team.get().getId() : null;
    }

    static boolean isMember(UUID teamId, UUID playerId) {
        return team(teamId).map(t -> t.getMembers().contains(playerId)).orElse(false);
    }

    static Collection<ServerPlayer> online(UUID teamId) {
        return team(teamId).<Collection<ServerPlayer>>map(Team::getOnlineMembers).orElse(List.of());
    }

    static int memberCount(UUID teamId) {
        // An unknown team counts as one member, matching the solo capacity.
        return team(teamId).map(t -> t.getMembers().size()).orElse(1);
    }

    static boolean isLeader(ServerPlayer player) {
        UUID teamId = party(player);
        if (teamId == null) return false;   // not in a party team — never treat as leader
        // Officer rank or better counts as leader; an unknown team never does.
        return team(teamId).map(t -> t.getRankForPlayer(player.getUUID()).isOfficerOrBetter()).orElse(false);
    }

    static Component name(UUID teamId) {
        return team(teamId).map(Team::getColoredName).orElse(Component.literal("Party"));
    }
}
