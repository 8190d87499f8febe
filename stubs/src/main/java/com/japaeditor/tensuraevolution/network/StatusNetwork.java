// Stand-in for Tensura Evolution's StatusNetwork: the status packet (points, status level, EP progress, allocations, message, resets) and the client's copy of it.
package com.japaeditor.tensuraevolution.network;

import com.japaeditor.tensuraevolution.core.ReleaseConfig;
import com.japaeditor.tensuraevolution.core.StatusConfig;
import com.japaeditor.tensuraevolution.core.StatusData;
import com.japaeditor.tensuraevolution.core.StatusRules;
import dev.architectury.networking.NetworkManager;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class StatusNetwork {
    private static final ResourceLocation SYNC = ResourceLocation.fromNamespaceAndPath("tensuraevolution", "status_sync");
    /** The last status the client received (what the status screen shows). */
    public static Status client;

    private StatusNetwork() {}

    public record Status(long points, long level, double maxEp, double next, int pointsPerLevel, double perLevel, double growth,
                         long[] allocations, long revision, int reason, String message, int resetsRemaining, int resetsPerLevel) {}

    public static void register() {
        NetworkManager.registerReceiver(SYNC, (buf, player) -> {
            long points = buf.readLong(), level = buf.readLong();
            double maxEp = buf.readDouble(), next = buf.readDouble();
            int perLevelPoints = buf.readVarInt();
            double perLevel = buf.readDouble(), growth = buf.readDouble();
            long[] alloc = new long[StatusRules.Stat.values().length];
            for (int i = 0; i < alloc.length; i++) alloc[i] = buf.readLong();
            long revision = buf.readLong();
            int reason = buf.readVarInt();
            String message = buf.readUtf(1024);
            client = new Status(points, level, maxEp, next, perLevelPoints, perLevel, growth, alloc, revision, reason, message,
                    buf.readVarInt(), buf.readVarInt());
        });
    }

    public static void sync(ServerPlayer player, int reason, String message) {
        long level = StatusData.paid(player);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        buf.writeLong(StatusData.points(player));
        buf.writeLong(level);
        buf.writeDouble(EnergyHelper.getBaseMaxEP(player));
        buf.writeDouble(StatusRules.threshold(level + 1));
        buf.writeVarInt(StatusConfig.POINTS_PER_LEVEL.get());
        buf.writeDouble(StatusRules.EP_PER_LEVEL);
        buf.writeDouble(StatusRules.GROWTH);
        for (long value : StatusData.allocations(player)) buf.writeLong(value);
        buf.writeLong(StatusData.revision(player));
        buf.writeVarInt(reason);
        buf.writeUtf(message == null ? "" : message, 1024);
        buf.writeVarInt(StatusData.resetsRemaining(player));
        buf.writeVarInt(ReleaseConfig.RESETS_PER_LEVEL.get());
        NetworkManager.sendToPlayer(player, SYNC, buf);
    }
}
