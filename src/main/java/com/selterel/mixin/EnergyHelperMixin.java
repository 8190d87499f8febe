/*
 * Multiplies the EP gain that the energy helper computes for a kill by the configured gain factor
 * while hard mode is on, by rewriting the method's return value after it returns.
 */
package com.selterel.mixin;

import com.selterel.Config;

import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** HARD MODE: scale EP gain by the configured factor. */
@Mixin(value = EnergyHelper.class, remap = false)
public abstract class EnergyHelperMixin {
    /**
     * Runs at RETURN so the callback already holds the original gain; cancellable is required for
     * setReturnValue.
     */
    @Inject(method = "getEPGain(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;Z)D",
            at = @At("RETURN"), cancellable = true)
    private static void selteRel$scaleGain(LivingEntity killer, LivingEntity target,
                                                 boolean nearby, CallbackInfoReturnable<Double> cir) {
        // Any throwable from the config lookups or from unboxing leaves the original gain
        // unchanged.
        try {
            if (Config.HARD_MODE.get()) {
                // For example, an original gain of 200 with a factor of 0.5 returns 100.
                cir.setReturnValue(cir.getReturnValue() * Config.EP_GAIN.get());
            }
        } catch (Throwable ignored) {
        }
    }
}
