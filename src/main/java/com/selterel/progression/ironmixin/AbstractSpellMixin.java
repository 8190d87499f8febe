/*
 * Discounts spell mana costs for a player during the cast check. Advice at the start of
 * canBeCastedBy stores the caster in a per-thread slot, and advice at its return clears it.
 * getManaCost therefore changes its result only when it runs inside that check on the same thread.
 * Other callers get the unscaled cost.
 */
package com.selterel.progression.ironmixin;

import com.selterel.progression.magic.ManaScaling;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the class-based mana discount to spell costs.
 *
 * <p>A thread-local remembers the casting player while {@code canBeCastedBy} runs,
 * so {@code getManaCost} can scale its result for that player.
 */
@Mixin(value = AbstractSpell.class, remap = false)
public abstract class AbstractSpellMixin {
    private static final ThreadLocal<Player> TC$CASTER = new ThreadLocal<>();

    @Inject(method = "canBeCastedBy", at = @At("HEAD"), remap = false)
    private void tc$begin(int spellLevel, CastSource castSource, MagicData magicData, Player caster,
                          CallbackInfoReturnable<CastResult> cir) {
        TC$CASTER.set(caster);
    }

    @Inject(method = "canBeCastedBy", at = @At("RETURN"), remap = false)
    private void tc$end(int spellLevel, CastSource castSource, MagicData magicData, Player caster,
                        CallbackInfoReturnable<CastResult> cir) {
        TC$CASTER.remove();
    }

    @Inject(method = "getManaCost", at = @At("RETURN"), cancellable = true, remap = false)
    private void tc$discount(int level, CallbackInfoReturnable<Integer> cir) {
        Player caster = TC$CASTER.get();
        if (caster == null) return;
        double factor = ManaScaling.costFactor(caster);
        // A factor of 0.999 or more counts as no discount and leaves the cost untouched.
        if (factor >= 0.999) return;
        // Rounds the scaled cost and keeps at least 1: cost 50 at factor 0.8 gives 40, while cost
        // 1 at factor 0.3 rounds to 0 and is raised to 1.
        cir.setReturnValue(Math.max(1, (int) Math.round(cir.getReturnValue() * factor)));
    }
}
