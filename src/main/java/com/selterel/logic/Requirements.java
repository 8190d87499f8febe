/*
 * Turns one class-advancement requirement into a Result: progress clamped to 0..1 plus a text
 * component for display. evaluate first tries to map the requirement type to a library
 * EvolutionRequirement and uses its progress and description. Types that are not mapped fall
 * through to the local switch. allMet combines evaluate over a list, and fmt shortens large
 * numbers for requirement text.
 */
package com.selterel.logic;

import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.storage.Alignment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Evaluates class-advancement requirements to {@code 0..1} progress. Tensura's
 * {@link EvolutionRequirement} classes do the checks they cover (ability mastery, EP, bosses,
 * item carry/consume, awakening, named, physical body); alignment, max energy and
 * subclass-signature mastery are checked here.
 */
public final class Requirements {
    private Requirements() {}

    public record Result(float progress, Component text) {
        /**
         * Only progress of 1 or more counts as met; partial progress such as 0.5 does not.
         */
        public boolean met() { return progress >= 1; }
    }

    /** Resolves a ManasSkill by resource id, or null if it can't be resolved. */
    public static ManasSkill skill(String id) {
        // Any exception, such as a malformed id, becomes null.
        try { return SkillAPI.getSkillRegistry().get(ResourceLocation.parse(id)); }
        catch (Exception e) { return null; }
    }

    private static Item item(String id) {
        // A null lookup becomes air, so item requirements always get an item; a malformed id
        // throws from parse and is caught in evaluate.
        Item it = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        return it == null ? Items.AIR : it;
    }

    /** Builds the matching Tensura requirement instance, or null if not applicable/available. */
    private static EvolutionRequirement tensura(ClassDefs.Requirement r) {
        // A null result sends the requirement to the switch in evaluate, and an ability whose
        // skill does not resolve reaches that switch's ability case.
        return switch (r.type) {
            case "ep" -> new EvolutionRequirement.EPRequirement(r.num());
            case "boss" -> new EvolutionRequirement.BossRequirement((int) r.num());
            case "named" -> new EvolutionRequirement.NamedRequirement();
            case "awakened" -> new EvolutionRequirement.AwakenRequirement();
            case "physical_body" -> new EvolutionRequirement.PhysicalBodyRequirement();
            case "ability" -> {
                ManasSkill s = skill(r.id);
                yield s == null ? null : new EvolutionRequirement.AbilityRequirement(s, r.mastered);
            }
            case "consume" -> new EvolutionRequirement.ItemConsumeRequirement(item(r.item), r.count);
            case "carry" -> new EvolutionRequirement.ItemCarryingRequirement(item(r.item), r.count);
            default -> null;
        };
    }

    public static Result evaluate(Player player, PlayerClassData data, ClassDefs.Requirement r) {
        // Tensura-native requirements
        try {
            EvolutionRequirement t = tensura(r);
            if (t != null) {
                // The library's progress is clamped to 0..1 so met() and progress display stay in
                // range.
                float p = Math.min(1f, Math.max(0f, (float) t.getProgress(null, player)));
                Component desc = t.getRequirementComponent(null, player);
                return new Result(p, desc);
            }
        } catch (Throwable ignored) {
            // This also catches malformed item ids thrown from item(), so a bad id makes the
            // requirement unmet instead of failing the whole check.
            return new Result(0, Component.literal(r.type)); // unknown progress: not met
        }

        return switch (r.type) {
            case "alignment" -> {
                Alignment a = alignment(player);
                // The value is compared with the enum constant's name ignoring case; an unknown
                // alignment never meets it.
                boolean met = a != null && a.name().equalsIgnoreCase(r.value);
                yield new Result(met ? 1 : 0, Component.translatable("tensura_classes.req.alignment",
                        Component.translatable("tensura_classes.alignment." + r.value.toLowerCase())));
            }
            case "not_alignment" -> {
                Alignment a = alignment(player);
                // An unknown alignment counts as met here.
                boolean met = !(a != null && a.name().equalsIgnoreCase(r.value));
                yield new Result(met ? 1 : 0, Component.translatable("tensura_classes.req.not_alignment",
                        Component.translatable("tensura_classes.alignment." + r.value.toLowerCase())));
            }
            case "magicule" -> {
                double have = io.github.manasmods.tensura.util.EnergyHelper.getMaxMagicule(player);
                // Progress is maximum magicule over the target, capped at 1: 5000 toward a 10000
                // target gives 0.5.
                yield new Result((float) Math.min(1, have / r.num()),
                        Component.translatable("tensura_classes.req.magicule", fmt(r.num())));
            }
            case "aura" -> {
                double have = io.github.manasmods.tensura.util.EnergyHelper.getMaxAura(player);
                yield new Result((float) Math.min(1, have / r.num()),
                        Component.translatable("tensura_classes.req.aura", fmt(r.num())));
            }
            case "subclass_signature_mastered" -> {
                // A missing class, subclass or signature skill leaves sig null, so the requirement
                // is unmet and a generic label is shown.
                ClassDefs.RpgClass cls = ClassDefs.get(data.classId);
                ClassDefs.Subclass sub = cls == null ? null : cls.subclass(data.subclassId);
                ManasSkill sig = sub == null ? null : skill(sub.signature);
                boolean met = sig != null && SkillUtils.isSkillMastered(player, sig);
                MutableComponent name = sig != null ? sig.getName() : Component.translatable("tensura_classes.req.your_subclass_skill");
                yield new Result(met ? 1 : 0,
                        Component.translatable("tensura_classes.req.master", name));
            }
            // Reached only when the skill id did not resolve, since resolved abilities are handled
            // by the library; progress stays 0, so it can never be met.
            case "ability" -> new Result(0, Component.translatable("tensura_classes.req.unknown_skill", r.id)
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            // Unrecognised types count as met, so they never block advancement.
            default -> new Result(1, Component.literal(r.type));
        };
    }

    /** True if every requirement in {@code reqs} is met. */
    public static boolean allMet(Player player, PlayerClassData data, java.util.List<ClassDefs.Requirement> reqs) {
        // A null list counts as no requirements; checking stops at the first unmet entry.
        if (reqs == null) return true;
        for (ClassDefs.Requirement r : reqs) if (!evaluate(player, data, r).met()) return false;
        return true;
    }

    public static Alignment alignment(Player player) {
        try {
            // Returns null both when the player has no storage and when the lookup throws.
            var es = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(player);
            return es == null ? null : es.getAlignment();
        } catch (Throwable t) { return null; }
    }

    public static String fmt(double v) {
        // One decimal is kept and dropped when it is zero: 1500 gives 1.5k, 2000000 gives 2M, and
        // below 1000 the value is truncated, so 999.9 gives 999.
        if (v >= 1_000_000) return String.format("%.1fM", v / 1_000_000).replace(".0M", "M");
        if (v >= 1_000) return String.format("%.1fk", v / 1_000).replace(".0k", "k");
        return String.valueOf((long) v);
    }
}
