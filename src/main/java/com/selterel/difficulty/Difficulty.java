/*
 * Makes hostile, unowned mobs tougher when hard mode is on. When such a mob joins a server level,
 * multiplicative attribute modifiers raise its health, damage and two energy pools. If any
 * modifier was newly added, its health is refilled at once and a task two ticks later fills its
 * energy and grants innate skills by EP tier. A separate tick handler lowers the cooldowns of
 * every learned skill on a mob once per second.
 */
package com.selterel.difficulty;

import com.selterel.Config;
import com.selterel.logic.Requirements;
import com.selterel.logic.Scheduler;
import com.selterel.skill.ClassSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** "Hard mode": tougher mobs — more HP/damage and their energy pools/abilities boosted. */
public final class Difficulty {
    private Difficulty() {}

    private static final ResourceLocation HP = ResourceLocation.fromNamespaceAndPath("tensura_classes", "hard_health");
    private static final ResourceLocation DMG = ResourceLocation.fromNamespaceAndPath("tensura_classes", "hard_damage");
    private static final ResourceLocation ENERGY = ResourceLocation.fromNamespaceAndPath("tensura_classes", "hard_energy");

    /** Hostile mobs that are not owned by anyone. */
    public static boolean hostile(LivingEntity le) {
        if (!(le instanceof Mob)) return false;
        if (le instanceof OwnableEntity own && own.getOwnerUUID() != null) return false; // tamed
        return le instanceof Enemy
                || le.getType().getCategory() == MobCategory.MONSTER
                || le.getType().is(ClassSkill.tagOf("tensura", "monster"))
                || le.getType().is(ClassSkill.tagOf("tensura", "hostile_monster"));
    }

    /**
     * Returns false when the attribute is missing, the modifier id is already present, or the
     * amount is 0, so a mob that joins again is not boosted twice. ADD_MULTIPLIED_TOTAL scales the
     * final value by (1 + amt), so a config of 1.5 gives amt 0.5 and 150% of the value.
     */
    private static boolean add(LivingEntity le, Holder<Attribute> attr, ResourceLocation id, double amt) {
        AttributeInstance ai = le.getAttribute(attr);
        if (ai == null || ai.getModifier(id) != null || amt == 0) return false;
        ai.addPermanentModifier(new AttributeModifier(id, amt, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        return true;
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent e) {
        if (e.getLevel().isClientSide() || !Config.HARD_MODE.get()) return;
        if (!(e.getEntity() instanceof LivingEntity le) || !hostile(le)) return;

        // A multiplier of 1.0 gives amount 0, so add skips it and leaves no modifier.
        boolean applied = add(le, Attributes.MAX_HEALTH, HP, Config.MOB_HEALTH.get() - 1.0);
        // |= evaluates add every time, so each modifier is tried even after an earlier one
        // succeeded.
        applied |= add(le, Attributes.ATTACK_DAMAGE, DMG, Config.MOB_DAMAGE.get() - 1.0);

        double energyBonus = Config.MOB_ENERGY.get() - 1.0;
        ResourceLocation[] energy = {
                ResourceLocation.fromNamespaceAndPath("tensura", "max_magicule"),
                ResourceLocation.fromNamespaceAndPath("tensura", "max_aura")
        };
        for (ResourceLocation id : energy) {
            // The same ENERGY id is used on both attributes, which is fine because each attribute
            // keeps its own modifiers; an unregistered attribute maps to false.
            applied |= BuiltInRegistries.ATTRIBUTE.getHolder(id).map(h -> add(le, h, ENERGY, energyBonus)).orElse(false);
        }

        if (applied) {
            // Raising the maximum does not raise current health, so without this the mob would
            // spawn at its old health.
            le.setHealth(le.getMaxHealth());

            // Refill energy to the boosted maximum a couple of ticks later.
            Scheduler.schedule(((ServerLevel) e.getLevel()).getServer(), 2, () -> {
                try {
                    // the entity may be gone by the time this task runs
                    if (!le.isAlive()) return;
                    IExistence ex = TensuraStorages.getExistenceFrom(le);
                    ex.setMagicule(EnergyHelper.getMaxMagicule(le));
                    ex.setAura(EnergyHelper.getMaxAura(le));
                    ex.markDirty();
                    if (Config.MOB_SKILLS.get()) grantTierSkills(le, ex.getEP());
                } catch (Throwable ignored) {}
            });
        }
    }

    /** EP-gated innate skills; each row is the EP threshold followed by the skill ids granted at it. */
    private static final String[][] TIERS = {
            {"5000",  "tensura:physical_attack_resistance", "tensura:pain_resistance"},
            {"25000", "tensura:self_regeneration", "tensura:magic_sense"},
            {"100000","tensura:magic_resistance", "tensura:strengthen_body", "tensura:abnormal_condition_resistance"},
            {"400000","tensura:haki", "tensura:thought_acceleration", "tensura:multilayer_barrier"},
            {"1500000","tensura:ultraspeed_regeneration", "tensura:universal_perception"}
    };

    private static void grantTierSkills(LivingEntity le, double ep) {
        SkillStorage storage = SkillAPI.getSkillsFrom(le);
        for (String[] tier : TIERS) {
            // For EP 30000 the 5000 and 25000 rows pass and the 100000 row breaks the loop, so
            // four skills are granted.
            if (ep < Double.parseDouble(tier[0])) break;
            for (int i = 1; i < tier.length; i++) {
                // Ids that do not resolve return null and are skipped.
                ManasSkill skill = Requirements.skill(tier[i]);
                // only learn skills the mob doesn't already have
                if (skill != null && storage.getSkill(skill).isEmpty()) storage.learnSkill(skill);
            }
        }
    }

    // Hard mode: mob skill cooldowns run down faster, checked once per second.
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post e) {
        // tickCount % 20 == 7 runs once every 20 ticks, about once per second, and the offset
        // keeps this off tick 0 of each cycle; the cheap checks come before the config read.
        if (!(e.getEntity() instanceof Mob m) || m.level().isClientSide() || m.tickCount % 20 != 7) return;
        if (!Config.HARD_MODE.get()) return;
        int rate = Config.MOB_COOLDOWN_SPEED.get();
        // A rate of zero or below turns the speed-up off.
        if (rate <= 0) return;
        try {
            for (ManasSkillInstance inst : SkillAPI.getSkillsFrom(m).getLearnedSkills()) {
                for (int i = 0; i < inst.getCooldownList().size(); i++) {
                    // Only slots still above zero are decreased, each by rate per check; for
                    // example, rate 3 removes 3 extra every second.
                    if (inst.getCoolDown(i) > 0) inst.decreaseCoolDown(rate, i);
                }
            }
        } catch (Throwable ignored) {}
    }
}
