/*
 * Gives Ice and Fire mobs Tensura energy. Non-dragons receive a fixed EP from a table once.
 * Dragons receive EP, a Tensura race and skills that depend on their stage, and these are
 * reapplied when the stage changes. Work starts three ticks after a mob joins a server level, and
 * dragons are rechecked every 1200 of their own ticks. Markers in the entity's persistent data
 * stop repeat application. A LinkageError anywhere sets the shared broken flag, which turns the
 * whole integration off, while other failures are only logged at debug level.
 */
package com.selterel.compat;

import com.iafenvoy.iceandfire.entity.DragonBaseEntity;
import com.selterel.Config;
import com.selterel.SelteRel;
import com.selterel.logic.Requirements;
import com.selterel.logic.Scheduler;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Ice and Fire integráció: az IAF lények Tensura EP-t kapnak; a sárkányok a fázisuk
 * szerint Tensura fajt és képességeket is.
 */
public final class IceAndFireCompat {
    private IceAndFireCompat() {}

    /** IAF entitás-útvonal -> Tensura EP. */
    private static final Map<String, Double> EP = new HashMap<>();
    static {
        // Keys are entity-id paths without the namespace. Mobs whose path is not listed receive
        // nothing.
        for (Object[] kv : new Object[][]{
                {"hippogryph", 8_000.0}, {"hippocampus", 6_000.0}, {"amphithere", 25_000.0},
                {"cockatrice", 9_000.0}, {"pixie", 3_000.0}, {"troll", 30_000.0},
                {"cyclops", 120_000.0}, {"gorgon", 90_000.0}, {"siren", 40_000.0},
                {"sea_serpent", 250_000.0}, {"deathworm", 20_000.0}, {"stymphalian_bird", 7_000.0},
                {"hydra", 600_000.0}, {"ghost", 15_000.0},
                {"dread_thrall", 8_000.0}, {"dread_ghoul", 10_000.0},
                {"dread_beast", 12_000.0}, {"dread_scuttler", 30_000.0},
                {"dread_knight", 60_000.0}, {"dread_lich", 150_000.0},
                {"dread_queen", 1_500_000.0}}) {
            EP.put((String) kv[0], (Double) kv[1]);
        }
    }

    /** Sárkány-fázis (1–5) -> EP. */
    private static final double[] DRAGON_EP = {0, 10_000D, 80_000D, 400_000D, 1_500_000D, 4_000_000D};
    /** Sárkány-fázis -> Tensura faj. */
    private static final String[] DRAGON_RACE = {
            "", "tensura:dragonewt", "tensura:dragonewt", "tensura:true_dragonewt",
            "tensura:true_dragonewt", "tensura:divine_dragon"};

    /**
     * Set only by disable; nothing in this class clears it, so once set, all handlers stay inert.
     */
    private static boolean broken = false;

    /**
     * True only for entity types registered under the iceandfire namespace.
     */
    private static boolean isIaf(LivingEntity mob) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        return id != null && id.getNamespace().equals("iceandfire");
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only living Ice and Fire entities joining on the server side are handled.
        if (broken || event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity mob)
                || !isIaf(mob)) return;
        // Csak bekapcsolt IAF_DRAGONS beállítás mellett.
        if (!Config.IAF_DRAGONS.get()) return;
        // 3 tickkel később alkalmazzuk.
        Scheduler.schedule(((ServerLevel) event.getLevel()).getServer(), 3, () -> {
            // Both conditions are checked again because the mob may have died, or another entity
            // may have tripped the flag, during the delay.
            if (broken || !mob.isAlive()) return;
            // Only LinkageError reaches this point, because apply handles other errors itself.
            try { apply(mob); } catch (LinkageError t) { disable(t); }
        });
    }

    /** Sárkányok periodikus frissítése (fázisváltás). */
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (broken || event.getEntity().level().isClientSide) return;
        // The check runs every 1200 of the entity's own ticks. The stored-stage check in apply
        // makes repeats return early unless the stage has changed.
        if (event.getEntity().tickCount % 1200 != 0) return;
        try {
            // Csak sárkányok; a többi lény a belépéskor kapja meg.
            if (event.getEntity() instanceof DragonBaseEntity dragon && Config.IAF_DRAGONS.get()) apply(dragon);
        } catch (LinkageError t) { disable(t); }
    }

    // Az első LinkageError után ez az integráció kikapcsol.
    private static void disable(Throwable t) {
        // The flag is set before logging, so every later event returns at its first check.
        broken = true;
        SelteRel.LOGGER.warn("Ice and Fire changed its API; Tensura Classes' Ice and Fire integration is disabled ({})",
                t.toString());
    }

    private static void apply(LivingEntity mob) {
        try {
            ResourceLocation rid = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
            int stage = 0;
            double ep;
            if (mob instanceof DragonBaseEntity dragon) {
                // The stage is clamped to 1–5 so it always indexes the six-entry tables, whose
                // slot 0 is unused. For example, stage 7 maps to 5 and stage 0 maps to 1.
                stage = Math.max(1, Math.min(5, dragon.getDragonStage()));
                ep = DRAGON_EP[stage];
                // A missing tag reads as 0, which never equals a clamped stage, so the first call
                // always proceeds.
                if (mob.getPersistentData().getInt("tensura_classes_stage") == stage) return; // erre a fázisra már alkalmazva
                mob.getPersistentData().putInt("tensura_classes_stage", stage);
            } else {
                // A tensura_iaf maga kezeli a nem-sárkány lényeket.
                if (Compat.tensuraIaf()) return;
                Double base = EP.get(rid.getPath());
                if (base == null) return;
                // This one-shot marker is stored in persistent data, so the EP is granted once per
                // entity, not once per load.
                if (mob.getPersistentData().getBoolean("tensura_classes_ep")) return;
                mob.getPersistentData().putBoolean("tensura_classes_ep", true);
                ep = base;
            }

            IExistence ex = TensuraStorages.getExistenceFrom(mob);
            // EP is split 60% magicule and 40% aura. For example, a troll's 30000 becomes 18000
            // magicule and 12000 aura.
            double mag = ep * 0.6, aura = ep * 0.4;
            // Maximums are only raised, never lowered. The current values are then filled to
            // whatever maximum results.
            if (EnergyHelper.getMaxMagicule(mob) < mag) EnergyHelper.setMaxMagicule(mob, mag);
            if (EnergyHelper.getMaxAura(mob) < aura) EnergyHelper.setMaxAura(mob, aura);
            ex.setMagicule(EnergyHelper.getMaxMagicule(mob));
            ex.setAura(EnergyHelper.getMaxAura(mob));
            ex.markDirty();

            // Stage is nonzero only on the dragon path, so this step never runs for other mobs.
            if (mob instanceof DragonBaseEntity dragon) dragon(dragon, stage);
        } catch (LinkageError t) {
            // Rethrown so that onJoin or onTick calls disable.
            throw t; // the callers switch the integration off
        } catch (Throwable t) {
            // The marker was stored before these steps, so a mob that fails here is not attempted
            // again at the same stage.
            SelteRel.LOGGER.debug("Ice and Fire Tensura sync failed for {}: {}", mob, t.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private static void dragon(DragonBaseEntity dragon, int stage) {
        // A faj beállítása átírja az attribútumokat: előtte elmentjük az alapértékeket és a
        // modifier-azonosítókat, utána visszaállítjuk őket (a Tensura-attribútumok kivételével).
        ManasRace race = null;
        // If the race lookup fails, race stays null, the attribute restore is skipped, and skills
        // are still granted.
        try { race = RaceAPI.getRaceRegistry().get(ResourceLocation.parse(DRAGON_RACE[stage])); } catch (Throwable ignored) {}
        if (race != null) {
            Map<Holder<Attribute>, double[]> saved = new HashMap<>();
            Map<Holder<Attribute>, Set<ResourceLocation>> keepIds = new HashMap<>();
            // Every registered attribute the dragon has is snapshotted, with its base value and
            // its modifier ids.
            for (Holder<Attribute> attrHolder : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
                AttributeInstance a = dragon.getAttribute(attrHolder);
                if (a == null) continue;
                saved.put(attrHolder, new double[]{a.getBaseValue()});
                Set<ResourceLocation> ids = new HashSet<>();
                for (AttributeModifier m : a.getModifiers()) ids.add(m.id());
                keepIds.put(attrHolder, ids);
            }
            // Health is saved because the race change can alter maximum health.
            float oldHp = dragon.getHealth();
            // Csak akkor állítjuk be a fajt, ha még nem ez.
            try {
                Races rs = RaceAPI.getRaceFrom(dragon);
                // Registry ids are compared as strings against the target race for this stage.
                boolean has = rs.getRace()
                        .map(ri -> ri.getRace() != null && RaceAPI.getRaceRegistry().getId(ri.getRace()).toString().equals(DRAGON_RACE[stage]))
                        .orElse(false);
                // The race is set only when it differs, which avoids repeating its side effects.
                if (!has) rs.setRace(race, false);
            } catch (Throwable ignored) {}
            for (Map.Entry<Holder<Attribute>, double[]> e : saved.entrySet()) {
                AttributeInstance a = dragon.getAttribute(e.getKey());
                if (a == null) continue;
                // Attributes in the tensura namespace keep what the race assigned; all others get
                // their base restored.
                String ns = e.getKey().unwrapKey().map(k -> k.location().getNamespace()).orElse("");
                if (ns.equals("tensura")) continue;
                a.setBaseValue(e.getValue()[0]);
                Set<ResourceLocation> keep = keepIds.getOrDefault(e.getKey(), Set.of());
                // Iterating over a copy lets modifiers be removed during the loop. Only modifiers
                // the race added are removed; any the race dropped are not re-added.
                for (AttributeModifier m : new ArrayList<>(a.getModifiers())) {
                    if (!keep.contains(m.id())) a.removeModifier(m.id());
                }
            }
            // Health is clamped to the new maximum. For example, a dragon with 200 health and a
            // new maximum of 150 ends at 150.
            dragon.setHealth(Math.min(oldHp, dragon.getMaxHealth()));
        }

        // Képességek a fázis szerint: alapból 3 sárkány-passzív, tűz/jég/villám szerint lehelet
        // és ellenállás, a 3., 4. és 5. fázistól továbbiak.
        String p = BuiltInRegistries.ENTITY_TYPE.getKey(dragon.getType()).getPath();
        // The element is chosen by substring of the entity path. Because of the else-if chain,
        // only the first match among fire, ice and lightning counts.
        List<String> want = new ArrayList<>(List.of("tensura:dragon_eye", "tensura:dragon_ear", "tensura:dragon_skin"));
        if (p.contains("fire")) { want.add("tensura:flame_breath"); want.add("tensura:flame_attack_resistance"); }
        else if (p.contains("ice")) { want.add("tensura:ice_breath"); want.add("tensura:cold_resistance"); }
        else if (p.contains("lightning")) { want.add("tensura:thunder_breath"); want.add("tensura:electricity_resistance"); }
        // Stage bonuses accumulate, so a stage-5 fire dragon ends up with 12 skills.
        if (stage >= 3) { want.add("tensura:scale_armor"); want.add("tensura:magic_sense"); want.add("tensura:physical_attack_resistance"); }
        if (stage >= 4) { want.add("tensura:haki"); want.add("tensura:self_regeneration"); }
        if (stage >= 5) { want.add("tensura:dragon_mode"); want.add("tensura:ultraspeed_regeneration"); }

        SkillStorage skills = SkillAPI.getSkillsFrom(dragon);
        for (String id : want) {
            ManasSkill sk = Requirements.skill(id);
            // Unknown ids are skipped, and skills already known are not learned again. Nothing is
            // removed if the wanted list shrinks.
            if (sk != null && skills.getSkill(sk).isEmpty()) skills.learnSkill(sk);
        }
    }
}
