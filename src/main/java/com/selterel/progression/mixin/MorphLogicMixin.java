package com.selterel.progression.mixin;

import com.selterel.SelteRel;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.morph.Forms;
import com.selterel.morph.MorphLogic;
import com.selterel.progression.forms.ElementForms;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Two morph-layer additions: lets the element forms supply the effect form, and logs morph
 *  outcomes so a failed transformation shows up in the server log. */
@Mixin(value = MorphLogic.class, remap = false)
public abstract class MorphLogicMixin {

    /** Uses the element form as the effect form when {@link ElementForms} gives one; otherwise the original runs. */
    @Inject(method = "effectForm", at = @At("HEAD"), cancellable = true, remap = false)
    private static void selteRel$elementalForm(ServerPlayer sp, PlayerClassData data,
                                                     CallbackInfoReturnable<String> cir) {
        // Any failure in the element forms is swallowed, leaving the return value unset so the
        // original effectForm still runs.
        try {
            String f = ElementForms.effectForm(sp, data);
            if (f != null) cir.setReturnValue(f);
        } catch (Throwable ignored) {}
    }

    // Log every morph outcome: INFO on success, WARN ONCE per (player, form) when the form doesn't
    // take - naming the reason (unregistered on the server / entity missing).
    private static final Set<String> selteRel$warned = ConcurrentHashMap.newKeySet();

    /**
     * At TAIL the player's stored morph shows the outcome: equal to formId means the morph took.
     */
    @Inject(method = "morph", at = @At("TAIL"), remap = false)
    private static void selteRel$logMorph(ServerPlayer sp, String formId, String source, CallbackInfo ci) {
        // Logging must never break a morph, so every exception here is dropped.
        try {
            Forms.Form f = Forms.get(formId);
            if (formId.equals(ClassLogic.data(sp).morph)) {
                SelteRel.LOGGER.info("[Tensura Classes] {} transformed into {} ({}, {}) from {}",
                        sp.getGameProfile().getName(), formId, f == null ? "?" : f.name(),
                        f == null ? "?" : (f.isModel() ? "model " + f.model() : "entity " + f.entity()), source);
            } else if (selteRel$warned.add(sp.getUUID() + formId)) {
                // "available" means the form is registered and its entity exists, yet the morph
                // still didn't apply.
                String why = f == null ? "is not registered on the server"
                        : (f.available() ? "available" : "unavailable: entity " + f.entity() + " missing");
                SelteRel.LOGGER.warn("[Tensura Classes] {} could not transform into {} (form {})",
                        sp.getGameProfile().getName(), formId, why);
            }
        } catch (Throwable ignored) {}
    }
}
