// Stand-in for Minecraft's PlayerList: the server's online players and their respawn.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    // A new ServerPlayer (same UUID) replaces the old one at the overworld spawn; Clone then PlayerRespawnEvent.
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        old.remove(Entity.RemovalReason.DISCARDED);
        players.remove(old);
        // Always the overworld at 0, 64, 0; Minecraft uses the player's respawn point and its
        // dimension.
        ServerLevel level = server.overworld();
        ServerPlayer p = new ServerPlayer(server, level, old.getScoreboardName());
        p.setUUID(old.getUUID());
        p.restoreFrom(old, keepAllPlayerData);
        p.moveTo(0, 64, 0, 0, 0);
        level.entities.add(p);
        players.add(p);
        // the respawn packet: the client's player becomes the new entity
        LocalPlayer client = Minecraft.getInstance().player;
        if (client != null && client.getUUID().equals(p.getUUID())) client.setId(p.getId());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(p, old, !keepAllPlayerData));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p, keepAllPlayerData));
        return p;
    }
}
