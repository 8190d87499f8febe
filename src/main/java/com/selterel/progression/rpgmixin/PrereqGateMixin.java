/*
 * Adds this mod's skill gates to the text returned by PrerequisiteRules.missingRequirement. After
 * the original returns, SkillGates.missing is consulted, and any non-empty reason is put in front
 * of whatever the original reported.
 */
package com.selterel.progression.rpgmixin;

import com.japaeditor.tensuraevolution.core.PrerequisiteRules;
import com.selterel.progression.gates.SkillGates;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PrerequisiteRules.class, remap = false)
public abstract class PrereqGateMixin {

    @Inject(method = "missingRequirement(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/resources/ResourceLocation;)Ljava/lang/String;",
            at = @At("RETURN"), cancellable = true, remap = false)
    private static void selteRel$gates(ServerPlayer player, ResourceLocation skillId,
                                             CallbackInfoReturnable<String> cir) {
        // Any exception from the gate lookup leaves the original result untouched.
        try {
            String ours = SkillGates.missing(player, skillId);
            // An empty string means no gate blocks the skill, so the original value, which may be
            // null, stays.
            if (ours.isEmpty()) return;
            String other = cir.getReturnValue();
            // With ours "Need A" and other "Need B", the result is "Need A Need B"; when other is
            // null or empty, only "Need A" is returned.
            cir.setReturnValue(other == null || other.isEmpty() ? ours : ours + " " + other);
        } catch (Throwable ignored) {
        }
    }
}
