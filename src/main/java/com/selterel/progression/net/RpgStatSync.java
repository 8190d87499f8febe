/*
 * Computes a player's effective stat totals and two next-level EP figures on the server, then
 * mirrors them into a client-side array. send builds the values and a running hash and stores the
 * hash in the player's persistent data. It sends a packet only when the hash differs or the call
 * is forced. The handler installed by register copies each packet into CLIENT, which client and
 * clientExtra read, answering zero when nothing is there.
 */
package com.selterel.progression.net;

import com.selterel.progression.level.ClassLevels;
import com.selterel.progression.rpg.ClassStats;
import com.selterel.progression.rpg.Rpg;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client sync of a player's effective RPG stat totals.
 * Push-only and change-detected: the values are sent only when their hash changes
 * (or when forced).
 */
public final class RpgStatSync {
    // index == ClassStats.STATS.size() → first value of ClassLevels.nextLevelEP,
    // index == size + 1 → second value, rounded down to hundreds
    public static volatile long[] CLIENT = null;   // null until first sync

    public record StatsPayload(List<Long> values) implements CustomPacketPayload {
        public static final Type<StatsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_classes", "rpg_stats"));
        /**
         * Encodes the list as variable-length longs with a list size bound of 16, so the stat
         * count plus the two extras has to fit within it.
         */
        public static final StreamCodec<ByteBuf, StatsPayload> CODEC = ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list(16))
                .map(StatsPayload::new, StatsPayload::values);
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Synced value stored after the stat totals (0 = next-level EP, 1 = EP progress), or 0 if unknown. */
    public static long clientExtra(int which) {
        // Reading the volatile field once keeps the null check, the bounds check and the read on
        // the same array even if a packet replaces it meanwhile.
        long[] arr = CLIENT;
        int idx = ClassStats.STATS.size() + which;
        return (arr != null && idx < arr.length) ? arr[idx] : 0L;
    }

    private RpgStatSync() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("tc_prog").optional().playToClient(StatsPayload.TYPE, StatsPayload.CODEC, (StatsPayload payload, IPayloadContext ctx) -> {
            long[] arr = new long[ClassStats.STATS.size() + 2];
            // Copies up to the local array size: a shorter payload leaves the trailing slots at
            // zero and extra entries are dropped, and the array is published only once filled.
            for (int i = 0; i < arr.length && i < payload.values().size(); i++) arr[i] = payload.values().get(i);
            CLIENT = arr;
        });
    }

    public static long client(String key) {
        long[] arr = CLIENT;
        // A key not in ClassStats.STATS gives -1 and so reads as zero.
        int idx = ClassStats.STATS.indexOf(key);
        return (arr != null && idx >= 0 && idx < arr.length) ? arr[idx] : 0L;
    }

    public static void send(ServerPlayer player, boolean force) {
        int n = ClassStats.STATS.size();
        Long[] values = new Long[n + 2];
        // Order-sensitive rolling hash: for two stats worth 5 and 3 it goes 7 → 222 → 6885, then
        // folds in the two EP values.
        long hash = 7;
        for (int i = 0; i < n; i++) {
            long v = Rpg.loaded() ? Rpg.effective(player, ClassStats.STATS.get(i)) : 0L;
            values[i] = v;
            hash = hash * 31 + v;
        }
        long[] ep = ClassLevels.nextLevelEP(player);
        values[n] = ep[0];
        // Progress of 1234 is stored as 1200, so gains under a hundred EP leave the hash unchanged
        // and send no packet.
        values[n + 1] = (ep[1] / 100) * 100;   // quantize to hundreds
        hash = hash * 31 + values[n];
        hash = hash * 31 + values[n + 1];
        CompoundTag trackTag = player.getPersistentData().getCompound("tc_prog");
        // getBoolean reads false when the flag is absent, so the first call for a player sends
        // even if the stored hash happens to match.
        if (!force && trackTag.getLong("stat_hash") == hash && trackTag.getBoolean("stat_sent")) return;
        trackTag.putLong("stat_hash", hash);
        trackTag.putBoolean("stat_sent", true);
        // getCompound hands back a fresh detached tag when the key is absent, so the tag is put
        // back to keep the writes.
        player.getPersistentData().put("tc_prog", trackTag);
        PacketDistributor.sendToPlayer(player, new StatsPayload(Arrays.asList(values)));
    }
}
