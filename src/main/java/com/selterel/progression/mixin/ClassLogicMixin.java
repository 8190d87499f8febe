package com.selterel.progression.mixin;

import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.progression.level.ProgressionRules;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hard-disables XP-driven levelling when {@link ProgressionRules#ep_driven_levels} is on, so
 * accumulated XP can't raise class levels. With it off (classic mode) both calls fall through
 * untouched.
 */
@Mixin(value = ClassLogic.class, remap = false)
public abstract class ClassLogicMixin {

    /** {@code addXp} becomes a no-op: no XP is banked, so the XP-threshold level-up loop never starts. */
    @Inject(method = "addXp", at = @At("HEAD"), cancellable = true, remap = false)
    private static void selteRel$noXp(ServerPlayer sp, double amount, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole method, so the amount is discarded, not deferred. The
        // rule is read on every call.
        if (ProgressionRules.get().ep_driven_levels) ci.cancel();
    }

    /** Backstop: even if XP was already banked and a level check fires, refuse the XP-driven level-up. */
    @Inject(method = "tryLevelUp", at = @At("HEAD"), cancellable = true, remap = false)
    private static void selteRel$noXpLevels(ServerPlayer sp, PlayerClassData data, boolean first,
                                                  CallbackInfoReturnable<Boolean> cir) {
        // Returning false reports that no level was gained, and the original body never runs.
        if (ProgressionRules.get().ep_driven_levels) cir.setReturnValue(false);
    }
}
