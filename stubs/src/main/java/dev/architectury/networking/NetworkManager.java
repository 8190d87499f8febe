// Stand-in for Architectury's NetworkManager: server-to-client packets by id, handed to the client twin's receiver for that id.
package dev.architectury.networking;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private static final Map<ResourceLocation, BiConsumer<RegistryFriendlyByteBuf, Player>> RECEIVERS = new HashMap<>();

    private NetworkManager() {}

    public static void registerReceiver(ResourceLocation id, BiConsumer<RegistryFriendlyByteBuf, Player> receiver) { RECEIVERS.put(id, receiver); }

    // The client receives a copy of the bytes sent to the server player it is the twin of (same UUID).
    public static void sendToPlayer(ServerPlayer player, ResourceLocation id, RegistryFriendlyByteBuf buf) {
        Player client = Minecraft.getInstance().player;
        if (client == null || !client.getUUID().equals(player.getUUID())) return;
        BiConsumer<RegistryFriendlyByteBuf, Player> receiver = RECEIVERS.get(id);
        if (receiver == null) throw new IllegalStateException("No receiver for packet " + id);
        receiver.accept(new RegistryFriendlyByteBuf(buf.copy(), RegistryAccess.EMPTY), client);
    }
}
