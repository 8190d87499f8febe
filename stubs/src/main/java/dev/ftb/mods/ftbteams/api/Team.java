// Stand-in for FTB Teams' Team: a player's own team or a party team, with its players' ranks.
package dev.ftb.mods.ftbteams.api;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Team {
    private final UUID id;
    private final String name;
    private final boolean party;
    private final MinecraftServer server;
    final Map<UUID, TeamRank> ranks = new LinkedHashMap<>();

    Team(UUID id, String name, boolean party, MinecraftServer server) {
        this.id = id;
        this.name = name;
        this.party = party;
        this.server = server;
    }

    public UUID getId() { return id; }

    public String getShortName() { return name; }

    public boolean isPartyTeam() { return party; }

    public TeamRank getRankForPlayer(UUID player) { return ranks.getOrDefault(player, TeamRank.NONE); }

    public Set<UUID> getMembers() {
        return ranks.entrySet().stream().filter(e -> e.getValue().isMemberOrBetter()).map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    public Collection<ServerPlayer> getOnlineMembers() {
        return getMembers().stream().map(server.getPlayerList()::getPlayer).filter(Objects::nonNull).toList();
    }

    /**
     * The name is colored by team kind here (aqua for parties, white otherwise), whereas FTB Teams
     * uses each team's own color setting.
     */
    public Component getColoredName() { return Component.literal(name).withStyle(party ? ChatFormatting.AQUA : ChatFormatting.WHITE); }
}
