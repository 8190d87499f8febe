// Stand-in for FTB Teams' TeamManager: the server's teams; every player has an own team, and may make, invite to and join party teams.
package dev.ftb.mods.ftbteams.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class TeamManager {
    private final MinecraftServer server;
    private final Map<UUID, Team> teams = new LinkedHashMap<>();

    private TeamManager(MinecraftServer server) { this.server = server; }

    /** FTB Teams loads its manager when a server starts (null: the server stopped). */
    public static void load(MinecraftServer server) { FTBTeamsAPI.api().manager = server == null ? null : new TeamManager(server); }

    public Optional<Team> getTeamByID(UUID id) { return Optional.ofNullable(teams.get(id)); }

    public Optional<Team> getTeamByName(String name) {
        return teams.values().stream().filter(t -> t.isPartyTeam() && t.getShortName().equalsIgnoreCase(name)).findFirst();
    }

    /** The party team the player is a member of, else the player's own team. */
    public Optional<Team> getTeamForPlayer(ServerPlayer player) {
        for (Team t : teams.values()) if (t.isPartyTeam() && t.getRankForPlayer(player.getUUID()).isMemberOrBetter()) return Optional.of(t);
        // An own team is made on its first lookup here; FTB Teams makes it when the player logs
        // in.
        return Optional.of(teams.computeIfAbsent(player.getUUID(), id -> {
            Team own = new Team(id, player.getScoreboardName(), false, server);
            own.ranks.put(id, TeamRank.OWNER);
            return own;
        }));
    }

    /** A new party owned by the player; empty when the player is in a party already. */
    public Optional<Team> createParty(ServerPlayer owner, String name) {
        if (getTeamForPlayer(owner).get().isPartyTeam()) return Optional.empty();
        Team t = new Team(UUID.randomUUID(), name, true, server);
        t.ranks.put(owner.getUUID(), TeamRank.OWNER);
        teams.put(t.getId(), t);
        return Optional.of(t);
    }

    /** An officer invites a player who is in no party. */
    public boolean invite(ServerPlayer by, ServerPlayer who) {
        Team t = getTeamForPlayer(by).get();
        if (!t.isPartyTeam() || !t.getRankForPlayer(by.getUUID()).isOfficerOrBetter() || getTeamForPlayer(who).get().isPartyTeam()) return false;
        t.ranks.put(who.getUUID(), TeamRank.INVITED);
        return true;
    }

    /** An invited player joins the party as a member. */
    public boolean join(ServerPlayer who, Team t) {
        if (t.getRankForPlayer(who.getUUID()) != TeamRank.INVITED || getTeamForPlayer(who).get().isPartyTeam()) return false;
        t.ranks.put(who.getUUID(), TeamRank.MEMBER);
        return true;
    }
}
