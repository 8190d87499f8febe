/*
 * Takes over SkillPointSystem.buy at its start for soul-priced entries, so the purchase is handled
 * by ShopImpl.buyWithSoul instead of spending skill points.
 */
package com.selterel.progression.rpgmixin;

import com.japaeditor.tensuraevolution.core.SkillCatalog;
import com.japaeditor.tensuraevolution.core.SkillPointSystem;
import com.selterel.progression.shop.ShopImpl;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SkillPointSystem.class, remap = false)
public abstract class SkillPointSystemMixin {

    @Inject(method = "buy", at = @At("HEAD"), cancellable = true, remap = false)
    private static void selteRel$soulPurchase(ServerPlayer player, ResourceLocation skillId,
                                                    CallbackInfoReturnable<Boolean> cir) {
        // The lookup runs on every buy call, including those that are then left to the original
        // body.
        SkillCatalog.Entry entry = SkillCatalog.find(skillId);
        if (ShopImpl.soulPriced(entry)) {
            // Setting a return value in a cancellable HEAD injection cancels the method, so the
            // original body never runs for these entries, and buyWithSoul's result becomes buy's
            // result.
            cir.setReturnValue(ShopImpl.buyWithSoul(player, entry));
        }
    }
}
