/*
 * When the EP-driven level rule is on and the player has a class, replaces StatusNetwork.sync with
 * a packet of its own on the same SYNC channel. That packet carries the class level and EP
 * thresholds, and the original send is then cancelled. If the rule is off, the player has no
 * class, the next threshold is not positive, or anything throws, the original sync runs instead.
 * The order of the writes is the wire format, so the client reader of SYNC must read the same
 * fields in the same order.
 */
package com.selterel.progression.rpgmixin;

import com.japaeditor.tensuraevolution.core.ReleaseConfig;
import com.japaeditor.tensuraevolution.core.StatusConfig;
import com.japaeditor.tensuraevolution.core.StatusData;
import com.japaeditor.tensuraevolution.network.StatusNetwork;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.progression.level.ClassLevels;
import com.selterel.progression.level.ProgressionRules;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.tensura.util.EnergyHelper;
import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = StatusNetwork.class, remap = false)
public abstract class StatusNetworkMixin {

    /**
     * Shadowing the target's private channel id makes this packet reach the same client handler as
     * the original.
     */
    @Shadow(remap = false) @Final private static ResourceLocation SYNC;
    /**
     * This growth ratio per level feeds the series below and is also sent to the client.
     */
    private static final double selteRel$G = 1.000001D;

    @Inject(method = "sync", at = @At("HEAD"), cancellable = true, remap = false)
    private static void selteRel$classLevel(ServerPlayer player, int reason, String message, CallbackInfo ci) {
        try {
            if (!ProgressionRules.get().ep_driven_levels) return;
            PlayerClassData data = ClassLogic.data(player);
            if (!data.hasClass()) return;
            // Negative stored levels are treated as level 0.
            int lvl = Math.max(0, data.level);
            double maxEp = EnergyHelper.getBaseMaxEP(player);
            // This is the EP threshold of the current level; level 0 has none, so 0.
            double need = lvl <= 0 ? 0.0D : ClassLevels.thresholdFor(player, lvl);
            // At MAX_LEVEL there is no next threshold, so the greater of base max EP and the
            // current threshold is used as the target.
            double next = lvl >= PlayerClassData.MAX_LEVEL ? Math.max(maxEp, need) : ClassLevels.thresholdFor(player, lvl + 1);
            if (next <= 0) return;
            // Geometric series (G^lvl - 1) / (G - 1), used to derive the base EP step per level
            double sum = lvl <= 0 ? 1.0D : Math.expm1(lvl * Math.log(selteRel$G)) / (selteRel$G - 1.0D);
            // With need 1000 at lvl 2, perLevel is about 500. At level 0 the next threshold is
            // used, floored at 1, and the 1e-6 floor keeps the value positive.
            double perLevel = lvl <= 0 ? Math.max(1.0D, next) : Math.max(1.0E-6D, need / sum);
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                    player.registryAccess());
            buf.writeLong(StatusData.points(player));
            buf.writeLong(lvl);
            buf.writeDouble(maxEp);
            buf.writeDouble(next);
            buf.writeVarInt(StatusConfig.POINTS_PER_LEVEL.get());
            buf.writeDouble(perLevel);
            buf.writeDouble(selteRel$G);
            // One long is written per allocation with no count prefix, so the reader must already
            // know how many to read.
            for (long value : StatusData.allocations(player)) buf.writeLong(value);
            buf.writeLong(StatusData.revision(player));
            buf.writeVarInt(reason);
            // A null message is sent as an empty string. Text over 1024 characters makes writeUtf
            // throw, which falls back to the original sync.
            buf.writeUtf(message == null ? "" : message, 1024);
            buf.writeVarInt(StatusData.resetsRemaining(player));
            buf.writeVarInt(ReleaseConfig.RESETS_PER_LEVEL.get());
            NetworkManager.sendToPlayer(player, SYNC, buf);
            // The method is cancelled only after a successful send, so any earlier exception still
            // lets the original sync run.
            ci.cancel();
        } catch (Throwable ignored) {
        }
    }
}
