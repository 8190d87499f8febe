/*
 * After BuildAffinityPricing.quote returns, replaces the quote with ShopImpl.free of that quote
 * for catalog entries that ShopImpl.soulPriced marks, so those entries carry no skill-point price.
 * All other entries keep the quote as computed.
 */
package com.selterel.progression.rpgmixin;

import com.japaeditor.tensuraevolution.core.BuildAffinityPricing;
import com.japaeditor.tensuraevolution.core.SkillCatalog;
import com.selterel.progression.shop.ShopImpl;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BuildAffinityPricing.class, remap = false)
public abstract class PricingMixin {

    @Inject(method = "quote", at = @At("RETURN"), cancellable = true, remap = false)
    private static void selteRel$noSp(Player player, SkillCatalog.Entry entry,
                                            CallbackInfoReturnable<BuildAffinityPricing.Quote> cir) {
        // The null check keeps free from ever receiving a null quote; a null result is passed
        // through unchanged.
        if (ShopImpl.soulPriced(entry) && cir.getReturnValue() != null) {
            cir.setReturnValue(ShopImpl.free(cir.getReturnValue()));
        }
    }
}
