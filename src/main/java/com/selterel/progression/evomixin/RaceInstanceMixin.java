/*
 * Adjusts ManasRaceInstance's next-evolution list and default evolution after the originals
 * compute them. Each hook passes the computed value, the race instance and the entity to
 * ElementalEvolution, then replaces the return value only when a different object comes back. Any
 * throwable inside a hook is swallowed, so the original result stands.
 */
package com.selterel.progression.evomixin;

import com.selterel.progression.evo.ElementalEvolution;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link ElementalEvolution} replace a race instance's next evolutions and default evolution.
 */
@Mixin(value = ManasRaceInstance.class, remap = false)
public abstract class RaceInstanceMixin {

    @Inject(method = "getNextEvolutions", at = @At("RETURN"), cancellable = true, remap = false)
    private void selteRel$elementalNext(final LivingEntity entity, final CallbackInfoReturnable<List<ManasRace>> cir) {
        try {
            final List<ManasRace> base = cir.getReturnValue();
            // The cast through Object is needed because the mixin class is not a ManasRaceInstance
            // at compile time; at runtime this is the target instance.
            final List<ManasRace> mutated = ElementalEvolution.filter((ManasRaceInstance) (Object) this, entity, base);
            // This is an identity check, so a newly built list replaces the result even when its
            // contents equal the original.
            if (mutated != base) cir.setReturnValue(mutated);
        } catch (final Throwable ignored) { }
    }

    @Inject(method = "getDefaultEvolution", at = @At("RETURN"), cancellable = true, remap = false)
    private void selteRel$elementalDefault(final LivingEntity entity, final CallbackInfoReturnable<ManasRace> cir) {
        try {
            final ManasRace base = cir.getReturnValue();
            final ManasRace mutated = ElementalEvolution.filterDefault((ManasRaceInstance) (Object) this, entity, base);
            // Same identity rule as the list hook: only a different ManasRace object, including
            // null, replaces the original default.
            if (mutated != base) cir.setReturnValue(mutated);
        } catch (final Throwable ignored) { }
    }
}
