/*
 * After ShopState.describeItem returns, the shop item for a soul-priced entry is rebuilt by
 * ShopImpl.describe from the player, the entry and the original item, so the shop can show a soul
 * cost.
 */
package com.selterel.progression.rpgmixin;

import com.japaeditor.tensuraevolution.core.ShopState;
import com.japaeditor.tensuraevolution.core.SkillCatalog;
import com.selterel.progression.shop.ShopImpl;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ShopState.class, remap = false)
public abstract class ShopStateMixin {

    @Inject(method = "describeItem", at = @At("RETURN"), cancellable = true, remap = false)
    private static void selteRel$soulCost(ServerPlayer player, SkillCatalog.Entry entry,
                                                CallbackInfoReturnable<ShopState.Item> cir) {
        // Null items are left alone.
        if (ShopImpl.soulPriced(entry) && cir.getReturnValue() != null) {
            // If describe throws, the item the original built stays as the result.
            try {
                cir.setReturnValue(ShopImpl.describe(player, entry, cir.getReturnValue()));
            } catch (Throwable ignored) {
            }
        }
    }
}
