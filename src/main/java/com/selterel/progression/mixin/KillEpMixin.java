package com.selterel.progression.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.selterel.progression.level.ProgressionRules;

import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Tunes the EP gained per kill by scaling the final value of {@link EnergyHelper#getEPGain} with
 * {@code kill_ep_multiplier} (negative multipliers count as 0). A multiplier of 1 leaves the value
 * untouched.
 */
@Mixin(value = EnergyHelper.class, remap = false)
public abstract class KillEpMixin {

    /**
     * WrapMethod wraps the whole original, so the multiplier applies to the value from every
     * return path.
     */
    @WrapMethod(method = "getEPGain(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;Z)D", remap = false)
    private static double selteRel$slowEp(LivingEntity killer, LivingEntity target, boolean shared,
                                              Operation<Double> original) {
        double m = ProgressionRules.get().kill_ep_multiplier, gain = original.call(killer, target, shared);
        // Example: a gain of 200 with m = 0.25 gives 50, and m = -1 gives 0. With m exactly 1 the
        // gain is returned unchanged.
        return m != 1.0 ? gain * Math.max(0, m) : gain;
    }
}
