/*
 * Turns class reward definitions into colored, translated text components. The formatters pct and
 * num render numbers, skillName and effectName turn registry ids into display names with a raw-id
 * fallback, and describe picks one line per reward, handing perks to perk.
 */
package com.selterel.client;

import com.selterel.data.ClassDefs;
import com.selterel.logic.Requirements;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/** Translated, colored reward descriptions. */
public final class RewardText {
    private RewardText() {}

    /**
     * Takes a fraction and prints it as a percent: whole percents drop decimals (0.25 gives
     * "25%"), others keep one (0.125 gives "12.5%").
     */
    static String pct(double v) {
        double p = v * 100;
        return (p == Math.rint(p) ? String.valueOf((int) p) : String.format("%.1f", p)) + "%";
    }

    /**
     * Whole values print without decimals (3.0 gives "3"), others with two (1.234 gives "1.23").
     */
    static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((int) v) : String.format("%.2f", v);
    }

    public static Component skillName(String id) {
        ManasSkill s = Requirements.skill(id);
        // An unknown skill id still shows, as the raw id in dark gray.
        if (s == null) return Component.literal(id).withStyle(ChatFormatting.DARK_GRAY);
        return s instanceof TensuraSkill ts ? ts.getColoredName() : s.getName();
    }

    public static Component effectName(String id) {
        return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(id))
                .map(h -> Component.translatable(h.value().getDescriptionId()))
                .orElse(Component.literal(id));
    }

    /** One-line summary of a reward, e.g. "+10% Attack Damage". */
    public static Component describe(ClassDefs.Reward r) {
        // Checks attr, skill, item, effect and perk in that order and uses the first one set; a
        // reward with none gives an empty component.
        if (r.attr != null) {
            Component n = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(r.attr))
                    .map(h -> Component.translatable(h.value().getDescriptionId()))
                    .orElse(Component.literal(r.attr));
            String val;
            // Multiplier ops and ids ending in _boost, _multiplier or chant_speed hold fractions
            // shown as percents (0.1 gives "+10%"). Dodge chance already holds percent points (5
            // gives "+5%"), and other attributes show signed plain numbers.
            if ("add_multiplied_base".equals(r.op) || "add_multiplied_total".equals(r.op))
                val = (r.amount >= 0 ? "+" : "") + pct(r.amount);
            else if (r.attr.endsWith("dodge_chance")) val = "+" + num(r.amount) + "%";
            else if (r.attr.endsWith("_boost") || r.attr.endsWith("_multiplier") || r.attr.endsWith("chant_speed"))
                val = (r.amount >= 0 ? "+" : "") + pct(r.amount);
            else val = (r.amount >= 0 ? "+" : "") + num(r.amount);
            return Component.literal(val + " ").withStyle(ChatFormatting.GREEN)
                    .append(n.copy().withStyle(ChatFormatting.GRAY));
        }
        if (r.skill != null)
            return Component.translatable("tensura_classes.reward.skill", skillName(r.skill)).withStyle(ChatFormatting.AQUA);
        if (r.item != null) {
            var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(r.item));
            // A count below 1 is shown as 1.
            return Component.translatable("tensura_classes.reward.item", Math.max(1, r.count), item.getDescription())
                    .withStyle(ChatFormatting.WHITE);
        }
        if (r.effect != null)
            return Component.translatable("tensura_classes.reward.effect", effectName(r.effect)).withStyle(ChatFormatting.LIGHT_PURPLE);
        if (r.perk != null) return perk(r.perk, r.value);
        return Component.empty();
    }

    public static MutableComponent perk(String perk, double amount) {
        // The prefix lengths (7 for "on_hit:", 5 for "aura:") strip it to leave the effect id.
        if (perk.startsWith("on_hit:"))
            return Component.translatable("tensura_classes.perk.on_hit", pct(amount), effectName(perk.substring(7)))
                    .withStyle(ChatFormatting.GOLD);
        if (perk.startsWith("aura:"))
            return Component.translatable("tensura_classes.perk.aura", effectName(perk.substring(5))).withStyle(ChatFormatting.GOLD);
        if (perk.equals("undying"))
            return Component.translatable("tensura_classes.perk.undying", (int) amount).withStyle(ChatFormatting.GOLD);
        // Any other perk maps to its own translation key, with the amount passed in as a percent.
        return Component.translatable("tensura_classes.perk." + perk, pct(amount)).withStyle(ChatFormatting.GOLD);
    }
}
