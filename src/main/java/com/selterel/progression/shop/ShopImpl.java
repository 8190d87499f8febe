/*
 * Runs a soul-shop purchase from its checks through payment, and reworks shop listings and price
 * quotes for soul-priced skills. buyWithSoul checks, in order, the reset lockdown, restriction,
 * ownership, prerequisites, the soul balance and SP. Any failed check returns false before
 * anything changes. Only after all checks pass does it grant the skill and charge for it. SoulShop
 * supplies the price, the shortfall text and the payment, so the active currency decides what is
 * deducted. applyNativeAcquisition maps the config's native flag onto the RPG System's shop-only
 * switch, and nativeAllowed reads that switch back.
 */
package com.selterel.progression.shop;

import com.japaeditor.tensuraevolution.core.BuildAffinityPricing;
import com.japaeditor.tensuraevolution.core.CharacterReset;
import com.japaeditor.tensuraevolution.core.PrerequisiteRules;
import com.japaeditor.tensuraevolution.core.ProgressionData;
import com.japaeditor.tensuraevolution.core.ReleaseConfig;
import com.japaeditor.tensuraevolution.core.RestrictionRules;
import com.japaeditor.tensuraevolution.core.ShopAcquisition;
import com.japaeditor.tensuraevolution.core.ShopState;
import com.japaeditor.tensuraevolution.core.SkillCatalog;
import com.japaeditor.tensuraevolution.core.SkillRefundRules;
import com.selterel.SelteRel;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Tensura Classes soul-shop controller. */
public final class ShopImpl {
    private ShopImpl() {}

    private static void tell(ServerPlayer player, String text, ChatFormatting chatFormatting) {
        player.sendSystemMessage(Component.literal(text).withStyle(chatFormatting));
    }

    /**
     * Returns true only when the skill was learned. Creative players pass the balance and SP
     * checks and are never charged, because shortfall, pay and the SP branch all skip them.
     */
    public static boolean buyWithSoul(ServerPlayer player, SkillCatalog.Entry entry) {
        if (CharacterReset.pending(player)) return false;              // mid-reset lockdown: no purchases
        String name = entry.skill().getName().getString();
        if (RestrictionRules.isRestricted(entry.id())) {
            tell(player, name + " can't be bought: it is a Restricted / Special Acquisition skill.", ChatFormatting.RED);
            return false;
        }
        // An existing instance blocks the purchase only if ShopAcquisition counts it as owned.
        if (SkillAPI.getSkillsFrom(player).getSkill(entry.id()).filter(ShopAcquisition::owned).isPresent()) {
            tell(player, "You already have " + name + ".", ChatFormatting.YELLOW);
            return false;
        }
        // An empty string means every prerequisite is met. Any other text is the reason shown to
        // the player.
        String whyNot = PrerequisiteRules.missingRequirement(player, entry.id());
        if (!whyNot.isEmpty()) {
            tell(player, whyNot, ChatFormatting.RED);
            return false;
        }
        double cost = SoulShop.cost(player, entry.skill(), entry.category());
        // Empty when the player can afford the cost in the active currency; otherwise it is a
        // ready-made message.
        String broke = SoulShop.shortfall(player, cost);
        if (!broke.isEmpty()) {
            tell(player, broke, ChatFormatting.RED);
            return false;
        }
        int spCost = SoulShop.spCost(entry.category());
        int sp = ProgressionData.getSkillPoints(player);
        // A category priced at 0 SP skips this check.
        if (!player.isCreative() && spCost > 0 && sp < spCost) {
            tell(player, "Not enough SP: " + name + " needs " + spCost + " SP, you have " + sp + ".", ChatFormatting.RED);
            return false;
        }

        // Grant the skill first, THEN spend — nothing is taken if acquiring fails.
        double before = SoulShop.soulEnergyNow(player);
        // before is -1 outside soul-energy mode, so the deduction below only applies there.
        // Example: cost 30000, balance 100000 before learning and 95000 after, so pay receives
        // 25000. If learning consumed more than the cost, the argument is negative and pay charges
        // nothing.
        if (!ShopAcquisition.learn(player, entry.skill())) {
            tell(player, "Acquiring " + name + " failed; nothing was spent. See the log for details.", ChatFormatting.RED);
            return false;
        }
        // Soul energy already consumed while learning is deducted from the charge.
        SoulShop.pay(player, cost - (before >= 0 ? Math.max(0, before - SoulShop.soulEnergyNow(player)) : 0));
        if (!player.isCreative() && spCost > 0) {
            ProgressionData.spendSkillPoints(player, spCost);          // the acquisition cost, alongside the soul price
        }

        // In soul-energy mode, tag the new skill as paid with soul energy.
        if (before >= 0) {
            // Tagging happens only on the soul-energy path, and the whole skill storage is marked
            // dirty so the tag change registers.
            SkillAPI.getSkillsFrom(player).getSkill(entry.id()).ifPresent(instance -> {
                instance.getOrCreateTag().putBoolean("costSE", true);
                SkillAPI.getSkillsFrom(player).markDirty();
            });
        }

        // Start this newly bought skill's refund record at zero.
        SkillRefundRules.record(player.getPersistentData(), entry.id().toString(), 0);
        // Reports the full quoted cost, not the possibly reduced amount passed to pay.
        tell(player, "Your soul gave birth to " + name + " (" + SoulShop.describe(cost) + ", " + spCost + " SP).", ChatFormatting.GOLD);
        return true;
    }

    /** Should this shop entry be priced from the player's own soul? */
    public static boolean soulPriced(SkillCatalog.Entry entry) {
        return entry != null && SoulShop.soulPriced(entry.category());
    }

    /**
     * Rebuilds the listing with its first argument set to 0 and the soul price plus SP as its cost
     * text. The hover shows that line above any requirements text.
     */
    public static ShopState.Item describe(ServerPlayer player, SkillCatalog.Entry entry, ShopState.Item item) {
        double cost = SoulShop.cost(player, entry.skill(), entry.category());
        int spCost = SoulShop.spCost(entry.category());
        String dualCost = "Soul cost: " + SoulShop.describe(cost) + " + " + spCost + " SP";
        String hover = item.requirements().isEmpty() ? dualCost : dualCost + "\n" + item.requirements();
        String missing = item.missing();
        // A shortfall message is added only when no other reason is shown, the skill is not
        // learned, and a starter unique has been chosen.
        if (missing.isEmpty() && !item.learned() && ProgressionData.hasChosenStarterUnique(player)) {
            missing = SoulShop.shortfall(player, cost);
        }
        return new ShopState.Item(0, item.learned(), item.restricted(), item.raceCompatible(),
                item.starterEligible(), dualCost, item.raceTags(), hover, missing);
    }

    /**
     * Copies the quote with its second component set to 0 and every other field kept.
     */
    public static BuildAffinityPricing.Quote free(BuildAffinityPricing.Quote quote) {
        return new BuildAffinityPricing.Quote(quote.baseCost(), 0, quote.theme(),
                quote.affinityPoints(), quote.discountPercent(), quote.racialDiscountPercent(),
                quote.intrinsicSurchargePercent());
    }

    /** Push {@code skill_shop.json}'s native_skill_acquisition into TessEvo's ReleaseConfig.SHOP_ONLY. */
    public static void applyNativeAcquisition() {
        // native_skill_acquisition true means shop-only is off. The switch is written and logged
        // only when it changes.
        boolean shopOnly = !SoulShop.rules().native_skill_acquisition;
        if (ReleaseConfig.SHOP_ONLY.get() != shopOnly) {
            ReleaseConfig.SHOP_ONLY.set(shopOnly);
            SelteRel.LOGGER.info("[Tensura Classes] RPG System shop_only_acquisition set to {} (skill_shop.json native_skill_acquisition)", shopOnly);
        }
    }

    /** Whether the RPG System currently allows unrestricted native acquisition. */
    public static boolean nativeAllowed() {
        return !ReleaseConfig.SHOP_ONLY.get();
    }
}
