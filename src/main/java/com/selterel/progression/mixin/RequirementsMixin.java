package com.selterel.progression.mixin;

import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.Requirements;
import com.selterel.progression.level.ClassLevels;
import com.selterel.progression.net.RpgStatSync;
import com.selterel.progression.rpg.ClassStats;
import com.selterel.progression.rpg.Rpg;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Two prerequisite types layered onto Tensura Classes' Requirements, each giving both the check
 * and the panel row: {@code rpg_stat} compares the player's effective RPG stat with the required
 * value, and {@code line_ep} compares base max EP with the line's EP threshold for the tier count.
 */
@Mixin(value = Requirements.class, remap = false)
public abstract class RequirementsMixin {

    /** Handles {@code line_ep} and {@code rpg_stat}; every other type falls through to the original. */
    @Inject(method = "evaluate", at = @At("HEAD"), cancellable = true, remap = false)
    private static void selteRel$rpgStat(Player player, PlayerClassData data, ClassDefs.Requirement r,
                                               CallbackInfoReturnable<Requirements.Result> cir) {
        // line_ep is handled first and returns. A null requirement falls through to the original.
        if (r != null && "line_ep".equals(r.type)) {
            cir.setReturnValue(selteRel$lineEp(player, data, r));
            return;
        }
        if (r == null || !"rpg_stat".equals(r.type)) return;
        // num() is truncated to a long, so a fractional requirement such as 12.7 becomes 12.
        long need = (long) r.num();
        MutableComponent name = Component.translatable(ClassStats.statName(r.id));
        // Showing need/need makes the row read as met, matching the 1f fraction.
        if (!Rpg.loaded()) {
            // Graceful: never block when the stat source is absent - show a neutral, satisfied row.
            cir.setReturnValue(new Requirements.Result(1f,
                    Component.translatable("tensura_classes.req.rpg_stat", name, need, need)));
            return;
        }
        long cur = Rpg.effective(player, r.id);
        // A need of 0 or below is always met and avoids dividing by zero. Example: cur 15, need 20
        // gives 0.75 (gray); cur 25 caps at 1 (green).
        float frac = need <= 0 ? 1f : Math.min(1f, (float) cur / (float) need);
        cir.setReturnValue(new Requirements.Result(frac,
                Component.translatable("tensura_classes.req.rpg_stat", name, cur, need)
                        .withStyle(frac >= 1f ? ChatFormatting.GREEN : ChatFormatting.GRAY)));
    }

    /**
     * {@code line_ep}: progress of base max EP towards the line's threshold for the requirement's
     * count. On the server the threshold comes from {@link ClassLevels#thresholdFor}; on the client
     * both values come from the synced extras, with the local base max EP as a floor. An unknown
     * (non-positive) threshold gives a satisfied, neutral row.
     */
    private static Requirements.Result selteRel$lineEp(Player player, PlayerClassData data,
                                                             ClassDefs.Requirement r) {
        double threshold;
        double cur;
        if (player instanceof ServerPlayer sp) {
            threshold = ClassLevels.thresholdFor(sp, r.count);
            // Any failure reading EP counts as 0, so the row shows no progress instead of
            // throwing.
            try { cur = EnergyHelper.getBaseMaxEP(player); } catch (Throwable t) { cur = 0.0; }
        } else {
            // Synced to the client: index 0 = threshold, 1 = EP.
            threshold = RpgStatSync.clientExtra(0);
            cur = RpgStatSync.clientExtra(1);
            // The local base max EP can only raise the synced value, never lower it.
            try { cur = Math.max(cur, EnergyHelper.getBaseMaxEP(player)); } catch (Throwable ignored) {}
        }
        // A threshold of 0 or below is treated as unknown and never blocks.
        if (threshold <= 0) {
            return new Requirements.Result(1f,
                    Component.translatable("tensura_classes.req.line_ep_unknown").withStyle(ChatFormatting.GRAY));
        }
        // Example: 5,000 EP against a 20,000 threshold gives 0.25.
        float frac = (float) Math.min(1.0, cur / threshold);
        return new Requirements.Result(frac,
                Component.translatable("tensura_classes.req.line_ep", selteRel$fmt(threshold), selteRel$fmt(cur))
                        .withStyle(frac >= 1f ? ChatFormatting.GREEN : ChatFormatting.GRAY));
    }

    /** Compact number for the line_ep row: 10,000 -> "10.0k", 1,000,000 -> "1.00M". */
    private static String selteRel$fmt(double v) {
        // Locale.ROOT keeps the decimal point a dot in every locale. The cut-offs work on the raw
        // value, so 999.6 prints "1000" and 999,999 prints "1000.0k".
        if (v >= 1_000_000) return String.format(Locale.ROOT, "%.2fM", v / 1_000_000.0);
        if (v >= 1_000) return String.format(Locale.ROOT, "%.1fk", v / 1_000.0);
        return String.valueOf(Math.round(v));
    }
}
