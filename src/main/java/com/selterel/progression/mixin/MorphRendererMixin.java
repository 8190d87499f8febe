package com.selterel.progression.mixin;

import com.selterel.SelteRel;
import com.selterel.morph.Forms;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When the client can't build a form's entity, no model shows up for the transformed player.
 * Logs, once per form, WHICH form failed so it's diagnosable.
 */
@Mixin(targets = "com.selterel.client.morph.MorphRenderer", remap = false)
public abstract class MorphRendererMixin {

    /**
     * Never cleared: each form id is reported at most once per client run.
     */
    private static final Set<String> selteRel$reported = new HashSet<>();

    @Inject(method = "puppet", at = @At("RETURN"), remap = false)
    private static void selteRel$noPuppet(Player player, Forms.Form form, CallbackInfoReturnable<Entity> cir) {
        // add() is true only the first time an id is seen. A null form is never logged.
        if (cir.getReturnValue() == null && form != null && selteRel$reported.add(form.id())) {
            SelteRel.LOGGER.warn("[Tensura Classes] Can't draw transformation {}: entity {} could not be created on this client", form.id(), form.entity());
        }
    }
}
