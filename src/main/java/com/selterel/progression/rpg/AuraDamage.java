/*
 * Raises a server player's outgoing damage in the incoming-damage event when the hit counts as
 * aura. It counts as aura when Tensura flags it as Battle Will, or when it comes from an ability
 * costing at least as much aura as magicules. Low priority lets it act on the amount left by
 * listeners of higher priority. Hits with no positive amount, hits that bypass invulnerability,
 * and any hit while Tensura Evolution is absent are left unchanged. The bonus fraction comes from
 * Rpg, which drops the Wisdom term for Battle Will.
 */
package com.selterel.progression.rpg;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Server-side: increases outgoing AURA damage using the player's Strength +
 * Dexterity (+ Wisdom for non-Battle-Will aura).
 */
@EventBusSubscriber(modid = "tensura_classes")
public final class AuraDamage {
    private AuraDamage() {}

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void outgoing(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        if (event.getAmount() <= 0f || !Rpg.loaded()) {
            return;
        }
        // Don't buff damage that bypasses invulnerability.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }

        // Only Battle Will or an ability paid mainly with aura.
        boolean battleWill;
        // Any failure inside the Tensura helper counts as "not Battle Will", so the ability-cost
        // check still decides.
        try {
            battleWill = TensuraDamageHelper.isBattlewill(source, attacker);
        } catch (Throwable t) {
            battleWill = false;
        }
        if (!(battleWill || auraAbility(source, attacker))) {
            return;
        }

        double bonus = Rpg.auraBonus(attacker, battleWill);
        if (bonus > 0) {
            // The amount becomes amount × (1 + bonus), clamped to the float range. For example, 10
            // damage with a bonus of 0.25 becomes 12.5. A bonus of zero or less leaves the hit
            // untouched.
            event.setAmount((float) Math.min(Float.MAX_VALUE, event.getAmount() * (1.0 + bonus)));
        }
    }

    /** True only for a Tensura ability whose aura cost is positive and at least its magicule cost. */
    static boolean auraAbility(DamageSource source, ServerPlayer attacker) {
        try {
            if (!(source instanceof TensuraDamageSource tds)) {
                return false;
            }
            // The ability instance and mode recorded on the damage source decide which costs are
            // read.
            ManasSkillInstance instance = tds.tensura$getAbilityInstance();
            if (instance == null || !(instance.getSkill() instanceof TensuraSkill skill)) {
                return false;
            }
            int mode = tds.tensura$getAbilityMode();
            double aura = skill.getAuraCost(attacker, instance, mode);
            double magicule = skill.getMagiculeCost(attacker, instance, mode);
            // A tie counts as aura-paid, but an ability with zero aura cost never does. Any
            // exception yields false.
            return aura > 0 && aura >= magicule;
        } catch (Throwable t) {
            return false;
        }
    }
}
