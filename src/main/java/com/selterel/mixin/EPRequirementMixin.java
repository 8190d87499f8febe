package com.selterel.mixin;

import com.selterel.Config;

import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * HARD MODE: scale evolution EP requirements. Any failure is swallowed and the
 * original value kept. Only active when HARD_MODE.
 */
@Mixin(value = EvolutionRequirement.EPRequirement.class, remap = false)
public abstract class EPRequirementMixin {
    @Inject(method = "getRequirement", at = @At("RETURN"), cancellable = true)
    private void selteRel$scale(CallbackInfoReturnable<Double> cir) {
        try {
            if (Config.HARD_MODE.get()) {
                // Runs on return: a 1000 EP requirement with EP_REQUIREMENT 1.5 becomes 1500. Any
                // exception, such as unboxing a null result, keeps the original value.
                cir.setReturnValue(cir.getReturnValue() * Config.EP_REQUIREMENT.get());
            }
        } catch (Throwable ignored) {
        }
    }
}
