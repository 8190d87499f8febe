/*
 * Adds a class growth bonus to each value returned by StatusData.stat. ClassStats.growth is asked
 * using the player's class data and the stat's enum name.
 */
package com.selterel.progression.rpgmixin;

import com.japaeditor.tensuraevolution.core.StatusData;
import com.japaeditor.tensuraevolution.core.StatusRules;
import com.selterel.logic.ClassLogic;
import com.selterel.progression.rpg.ClassStats;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = StatusData.class, remap = false)
public abstract class StatusDataMixin {

    @Inject(method = "stat", at = @At("RETURN"), cancellable = true, remap = false)
    private static void selteRel$classGrowth(Player player, StatusRules.Stat stat,
                                                   CallbackInfoReturnable<Long> cir) {
        // Any exception, including one from unboxing a null result, leaves the original value in
        // place.
        try {
            int bonus = ClassStats.growth(ClassLogic.data(player), stat.name());
            // Only positive bonuses apply. An original 20 with a bonus of 3 returns 23, and a
            // bonus of 0 or less changes nothing.
            if (bonus > 0) cir.setReturnValue(cir.getReturnValue() + bonus);
        } catch (Throwable ignored) {
        }
    }
}
