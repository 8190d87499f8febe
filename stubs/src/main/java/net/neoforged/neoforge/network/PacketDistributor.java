// Stand-in for NeoForge's PacketDistributor: in-process delivery between the integrated server and its one client.
package net.neoforged.neoforge.network;

import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    // The client receives what is sent to the server player it is the twin of (same UUID).
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        // Unlike NeoForge, this delivers only when the local client shares the player's UUID or
        // there is no client.
        if (client != null && !client.getUUID().equals(player.getUUID())) return;
        deliver(PayloadRegistrar.TO_CLIENT, client, payload);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        // Covers every player in the level, not just trackers as in NeoForge.
        for (Player p : entity.level().players()) if (p instanceof ServerPlayer sp) sendToPlayer(sp, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        ServerPlayer sender = Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayer(client.getUUID());
        deliver(PayloadRegistrar.TO_SERVER, sender, payload);
    }

    private static void deliver(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Channel<?>> channels, Player receiver, CustomPacketPayload p) {
        PayloadRegistrar.Channel<?> channel = channels.get(p.type());
        if (channel == null) throw new IllegalStateException("Payload " + p.type().id() + " is not registered for this direction");
        channel.deliver(p, receiver);
    }
}
