package com.selterel.progression.mixin;

import com.selterel.progression.level.ProgressionRules;

import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tunes the EP gained per kill by scaling the final value of {@link EnergyHelper#getEPGain} with
 * {@code kill_ep_multiplier} (negative multipliers count as 0). A multiplier of 1 leaves the value
 * untouched.
 */
@Mixin(value = EnergyHelper.class, remap = false)
public abstract class KillEpMixin {

    @Inject(method = "getEPGain(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;Z)D",
            at = @At("RETURN"), cancellable = true, remap = false)
    private static void selteRel$slowEp(LivingEntity target, LivingEntity source, boolean dummy,
                                              CallbackInfoReturnable<Double> cir) {
        double m = ProgressionRules.get().kill_ep_multiplier;
        if (m != 1.0) cir.setReturnValue(cir.getReturnValue() * Math.max(0, m));
    }
}
