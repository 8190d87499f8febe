/*
 * Turns one data-driven SkillSpec into a Tensura skill whose behaviour is picked by the spec's
 * archetype string. Toggle skills apply perks when switched on, re-apply effects every 20 ticks in
 * onTick, and drop the perks when switched off. Every other archetype goes through onPressed,
 * which checks cooldown, a firearm for "shot" and energy, then runs one handler; on success it
 * adds self effects, health cost, cooldown, a mastery point and class XP. Handlers share one
 * damage model (baseDamage, bonusVs, elementBoost, hurt) and the targeting helpers, and they write
 * per-player state (timed perks, marks, empower charges, morph) into PlayerClassData. Delayed work
 * such as attribute undo, summon despawn and delayed strikes runs through Scheduler.
 */
package com.selterel.skill;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selterel.compat.Compat;
import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;
import com.selterel.item.FirearmItem;
import com.selterel.logic.ClassLogic;
import com.selterel.logic.Scheduler;
import com.selterel.morph.Forms;
import com.selterel.morph.MorphLogic;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * One instance wraps one SkillSpec, and the methods below read their numbers and flags from that
 * spec.
 */
public class ClassSkill extends Skill {
    /**
     * Holds archetype, tier, cost, radius, range, power, duration, cooldown and effect lists, plus
     * free-form keys read through num, flag, str, arr and obj with a default when the key is
     * absent.
     */
    public final ClassDefs.SkillSpec spec;

    public ClassSkill(ClassDefs.SkillSpec spec) {
        // Only the exact tier "common" gives COMMON; any other value, null included, gives EXTRA.
        super("common".equals(spec.tier) ? SkillType.COMMON : SkillType.EXTRA);
        this.spec = spec;
    }

    // ===== properties =====
    @Override
    public ResourceLocation getSkillIcon() {
        // The icon path is built from the spec id, so an id "smite" maps to
        // tensura_classes:textures/skill/smite.png.
        return ResourceLocation.fromNamespaceAndPath("tensura_classes", "textures/skill/" + spec.id + ".png");
    }

    public int getMaxMastery() {
        // COMMON skills master at 60 points and EXTRA skills at 150.
        return getType() == SkillType.COMMON ? 60 : 150;
    }

    public double getMagiculeCost(LivingEntity p, ManasSkillInstance inst, int mode) {
        // A spec without a "magicule" entry costs nothing, and mode is ignored, so every mode
        // costs the same.
        return spec.cost.getOrDefault("magicule", 0.0).doubleValue();
    }

    public double getAuraCost(LivingEntity p, ManasSkillInstance inst, int mode) {
        return spec.cost.getOrDefault("aura", 0.0).doubleValue();
    }

    public boolean canBeToggled(ManasSkillInstance inst, LivingEntity p) {
        // Only the "toggle" archetype can be toggled; every other archetype is a pressed cast.
        return "toggle".equals(spec.archetype);
    }

    public boolean canTick(ManasSkillInstance inst, LivingEntity p) {
        // Ticking needs both the toggle archetype and the on state, so onTick runs only while a
        // toggle skill is switched on.
        return "toggle".equals(spec.archetype) && inst.isToggled();
    }

    private double mastery(ManasSkillInstance inst, LivingEntity p) {
        // Callers compare this value against thresholds: m > 1 scales durations and perks by 1.25,
        // and m > 1.2 raises effect amplifiers by one.
        return inst.isMastered(p) ? 1.5 : 1.0;
    }

    // ===== toggle =====
    public void onToggleOn(ManasSkillInstance inst, LivingEntity user) {
        // Non-player users get nothing from the toggle.
        if (!(user instanceof ServerPlayer sp)) return;
        // Toggle perks expire at Long.MAX_VALUE, so they last until onToggleOff removes them by
        // key.
        applyTimed(sp, spec.obj("toggle_perks"), Long.MAX_VALUE, mastery(inst, user));
        playFx(sp, sp.position().add(0, 1, 0), 20, 0.6);
    }

    public void onToggleOff(ManasSkillInstance inst, LivingEntity user) {
        if (!(user instanceof ServerPlayer sp)) return;
        JsonObject perks = spec.obj("toggle_perks");
        // Removal goes by key, so a timed perk with the same key is cleared whichever skill set
        // it. Potion effects are left to run out on their own.
        if (perks != null) for (String k : perks.keySet()) ClassLogic.data(sp).timedPerks.remove(k);
    }

    public void onTick(ManasSkillInstance inst, LivingEntity user) {
        if (!(user instanceof ServerPlayer sp)) return;
        long now = sp.level().getGameTime();
        // Limits the work to once per 20 ticks using the last run time kept in the "tc_last" tag.
        // A fresh tag reads 0, so the first pulse runs once game time reaches 20.
        if (now - inst.getOrCreateTag().getLong("tc_last") < 20) return;
        inst.getOrCreateTag().putLong("tc_last", now);
        // Running dry switches the skill off through the same setToggled, onToggleOff and
        // markDirty sequence that onPressed uses.
        if (EnergyHelper.isOutOfEnergy(user, inst, 0)) {
            inst.setToggled(false);
            inst.onToggleOff(user);
            inst.markDirty();
            return;
        }
        // Each pulse sets effects to 40 ticks while pulses come every 20, so the effects overlap
        // and never lapse while on; they end within 40 ticks of switching off.
        applyEffects(user, spec.effects, 1.0, 40);
        // Ally effects are sent only when the spec has a positive radius.
        if (spec.radius > 0) for (LivingEntity ally : allies(sp, spec.radius)) applyEffects(ally, spec.ally_effects, 1.0, 40);
        if (now % 100 < 20) inst.addMasteryPoint(user); // one of the five 20-tick pulses in each 100 ticks
        // Gives 0.5 XP per pulse, which is about 0.5 XP per second at 20 ticks a second.
        ClassLogic.addXp(sp, 0.5);
    }

    // ===== pressed =====
    public void onPressed(ManasSkillInstance inst, LivingEntity user, int mode, int ctrl) {
        if (!(user instanceof ServerPlayer p)) return;
        // For toggles a press only flips the state. Turning on needs energy for this ctrl and
        // turning off does not. Toggle presses add no cooldown, mastery point or XP.
        if ("toggle".equals(spec.archetype)) {
            if (inst.isToggled()) {
                inst.setToggled(false);
                inst.onToggleOff(user);
            } else {
                if (EnergyHelper.isOutOfEnergy(user, inst, ctrl)) return;
                inst.setToggled(true);
                inst.onToggleOn(user);
                playSound(p);
            }
            inst.markDirty();
            return;
        }
        // Cooldowns are tracked per ctrl slot.
        if (inst.onCoolDown(ctrl)) return;
        // A "shot" needs either a FirearmItem or an artifice gun in hand; this is checked before
        // energy.
        if ("shot".equals(spec.archetype) && FirearmItem.heldFirearm(p).isEmpty()
                && !Compat.isArtificeGun(p.getMainHandItem())) {
            p.displayClientMessage(Component.translatable("tensura_classes.msg.need_firearm"), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(user, inst, ctrl)) return;
        double m = mastery(inst, user);
        // Handlers return false to skip all post-cast work. That happens for an unknown archetype,
        // a beam or shot with no ammo, a hex with no valid target, and a morph press that reverts
        // the form; every other handler returns true even when nothing is hit.
        boolean ok = switch (spec.archetype) {
            // Burst is always centred on the caster's feet.
            case "burst" -> burst(p, inst, m, p.position(), spec.radius, spec.flag("cone"));
            case "beam"  -> beam(p, inst, m, false);
            case "shot"  -> beam(p, inst, m, true);
            case "buff"  -> buff(p, inst, m);
            case "blink" -> blink(p, m);
            case "heal"  -> heal(p, m);
            case "hex"   -> hex(p, inst, m);
            case "rally" -> rally(p, m);
            case "empower" -> empower(p, m);
            case "morph" -> morph(p, inst, ctrl);
            default -> false;
        };
        // On failure no cooldown, health cost, mastery, sound or XP is applied, so reverting a
        // morph or missing a hex is free.
        if (!ok) return;
        // self effects on cast
        JsonArray se = spec.arr("self_effects");
        // forceTicks -1 keeps each self effect's listed duration, and m = 1.0 means mastery does
        // not raise their amplifier.
        if (se != null) applyEffects(p, toList(se), 1.0, -1);
        // health cost
        double hc = spec.num("health_cost", 0);
        // health_cost is a fraction of max health and cannot take the caster below 1. Example: max
        // 20 and cost 0.25 take 5, and at 4 health the result is max(1, -1) = 1.
        if (hc > 0) p.setHealth((float) Math.max(1, p.getHealth() - p.getMaxHealth() * hc));
        // Mastered skills get 70% cooldown, rounded. Example: 100 becomes 70, and 15 gives 10.5,
        // which Math.round makes 11.
        inst.setCoolDown((int) Math.max(0, Math.round(spec.cooldown * (inst.isMastered(user) ? 0.7 : 1.0))), ctrl);
        inst.addMasteryPoint(user);
        inst.markDirty();
        playSound(p);
        ClassLogic.addXp(p, 2);
    }

    private boolean buff(ServerPlayer p, ManasSkillInstance inst, double m) {
        // Mastery stretches duration by 1.25 with truncation, so 33 ticks becomes 41.
        int dur = (int) (spec.duration * (m > 1 ? 1.25 : 1.0));
        // A duration of 0 passes -1, so each effect keeps its own listed duration.
        applyEffects(p, spec.effects, 1.0, dur > 0 ? dur : -1);
        // Perks and attribute modifiers last at least 20 ticks even when duration is 0.
        long end = p.level().getGameTime() + Math.max(20, dur);
        applyTimed(p, spec.obj("buff_perks"), end, m);
        applyTimedAttrs(p, spec.obj("buff_attrs"), Math.max(20, dur), m);
        JsonArray re = spec.arr("random_effects");
        if (re != null && re.size() > 0) {
            List<List<Object>> list = toList(re);
            // Picks one entry uniformly from random_effects and applies it with its own duration.
            applyEffects(p, List.of(list.get(p.getRandom().nextInt(list.size()))), 1.0, -1);
        }
        String sum = spec.str("summon");
        // Spawns tamed wolves, by default one for 60 seconds.
        if (sum != null) summon(p, sum, (int) spec.num("summon_count", 1), (int) spec.num("summon_seconds", 60), m);
        playFx(p, p.position().add(0, 1, 0), 30, 0.8);
        return true;
    }

    private boolean burst(ServerPlayer p, ManasSkillInstance inst, double m, Vec3 center, double radius, boolean cone) {
        ServerLevel lvl = p.serverLevel();
        String el = element(p);
        // Power and mastery are folded in once here; the per-target bonusVs factor is applied
        // inside the loop.
        double base = baseDamage(p, false) * spec.power * m;
        // repeat is at least 1. Each repeat is a separate hurt call, and hurt clears
        // invulnerability so every repeat lands.
        int repeat = Math.max(1, (int) spec.num("repeat", 1));
        double dealtTotal = 0;
        Vec3 look = p.getLookAngle();
        for (LivingEntity t : enemies(p, center, radius)) {
            // Cone mode drops targets whose direction from the caster has a dot product with the
            // look vector below 0.45, which is about 63 degrees off-axis.
            if (cone && t.position().subtract(p.position()).normalize().dot(look) < 0.45) continue;
            double dmg = base * bonusVs(t);
            for (int i = 0; i < repeat; i++) dealtTotal += hurt(p, inst, t, dmg, el, false);
            applyEffects(t, spec.effects, 1.0, -1);
            // Pull replaces the target's motion with 0.8 toward the centre plus 0.2 upward.
            if (spec.flag("pull")) t.setDeltaMovement(center.subtract(t.position()).normalize().scale(0.8).add(0, 0.2, 0));
            double kb = spec.num("knockback", 0);
            // Passing centre minus target to knockback pushes the target away from the centre.
            if (kb > 0) t.knockback(kb, center.x - t.getX(), center.z - t.getZ());
        }
        // Allies are found around the caster's bounding box, which matches the centre because
        // burst is only called at the caster's position.
        for (LivingEntity a : allies(p, radius)) applyEffects(a, spec.ally_effects, 1.0, -1);
        double heal = spec.num("self_heal", 0);
        // self_heal is a fraction of max health, scaled by mastery.
        if (heal > 0) healEntity(p, p.getMaxHealth() * heal * m);
        double drain = spec.num("drain_heal", 0);
        // Drain heals from actual health lost, so overkill does not count. Example: 10 dealt with
        // drain 0.2 heals 2.
        if (drain > 0 && dealtTotal > 0) healEntity(p, dealtTotal * drain);
        int then = (int) spec.num("then_empower", 0);
        // Arms 200 ticks of empowered hits and ties them to this spec, so onEmpoweredHit uses this
        // skill's numbers.
        if (then > 0) { setEmpower(p, then, 200); ClassLogic.data(p).empowerSkill = spec.id; }
        if (spec.flag("random_bonus")) randomSurge(p);
        // The ring is drawn even when nothing was hit.
        ring(lvl, center, radius);
        return true;
    }

    private boolean beam(ServerPlayer p, ManasSkillInstance inst, double m, boolean gun) {
        ServerLevel lvl = p.serverLevel();
        Vec3 eye = p.getEyePosition();
        Vec3 dir = p.getLookAngle();
        // A range that is not positive falls back to 20 blocks.
        double range = spec.range > 0 ? spec.range : 20.0;
        BlockHitResult hit = lvl.clip(new ClipContext(eye, eye.add(dir.scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // The beam stops at the first solid block, or at full range if none is hit.
        Vec3 end = hit.getType() == HitResult.Type.MISS ? eye.add(dir.scale(range) ) : hit.getLocation();
        // Targets are sorted nearest first, so get(0) below is the closest.
        List<LivingEntity> line = lineTargets(p, eye, end);
        String el = element(p);
        double base;
        if (gun) {
            ItemStack held = FirearmItem.heldFirearm(p);
            // The artifice path is used only when no FirearmItem is held, so a mod firearm takes
            // precedence.
            boolean artifice = held.isEmpty() && Compat.isArtificeGun(p.getMainHandItem());
            // The firearm_damage perk adds a fraction. Example: base 10 with perk 0.2 gives 12.
            base = (artifice ? Compat.artificeGunDamage(p.getMainHandItem())
                            : ((FirearmItem) held.getItem()).baseDamage)
                    * (1 + ClassLogic.data(p).perk("firearm_damage"));
            // Artifice ammo is free in creative mode and skipped with firearm_ammo_save chance.
            // Short-circuiting means a bullet is consumed only when both of those fail.
            boolean ammoOk = artifice
                    ? (p.getAbilities().instabuild || p.getRandom().nextDouble() < ClassLogic.data(p).perk("firearm_ammo_save")
                       || Compat.consumeArtificeBullet(p))
                    : FirearmItem.consumeAmmo(p);
            // Returning false keeps onPressed from starting the cooldown.
            if (!ammoOk) {
                p.displayClientMessage(Component.translatable("tensura_classes.msg.no_ammo"), true);
                return false;
            }
        } else {
            // Non-gun beams use attack damage, with a floor of 6 when the spec is ranged.
            base = baseDamage(p, spec.flag("ranged"));
        }
        double dmg = base * spec.power * m;
        JsonArray rand = spec.arr("random_mult");
        if (rand != null) {
            // random_mult [lo, hi] scales damage uniformly between its two values. Example: [0.8,
            // 1.2] gives a multiplier between 0.8 and 1.2.
            dmg *= rand.get(0).getAsDouble() + p.getRandom().nextDouble()
                    * (rand.get(1).getAsDouble() - rand.get(0).getAsDouble());
        }
        double ch = spec.num("crit_chance", 0);
        // Crits need a positive spec chance, to which the player's crit_chance perk is added, and
        // deal 1.5 plus crit_damage. Example: 0.1 plus 0.05 gives 15%, and crit_damage 0.25 gives
        // ×1.75.
        if (ch > 0 && p.getRandom().nextDouble() < ch + ClassLogic.data(p).perk("crit_chance")) dmg *= (1.5 + ClassLogic.data(p).perk("crit_damage"));
        // Stealth means invisible or crouching; stealth_mult defaults to 1, which changes nothing.
        if (isStealthy(p)) dmg *= spec.num("stealth_mult", 1.0);
        int hits = Math.max(1, (int) spec.num("repeat", 1));
        List<LivingEntity> struck = new ArrayList<>();
        if (!line.isEmpty()) {
            // Pierce strikes every entity on the line; otherwise only the nearest is struck.
            if (spec.flag("pierce")) struck.addAll(line);
            else struck.add(line.get(0));
        }
        int chain = (int) spec.num("chain", 0);
        // Each chain jump goes from the previous target to the nearest unstruck enemy within 8
        // blocks. bd starts at 64, which is 8 squared, so it matches that radius. The chain stops
        // early when no candidate remains.
        if (!struck.isEmpty() && chain > 0) {
            LivingEntity prev = struck.get(0);
            for (int i = 0; i < chain; i++) {
                LivingEntity next = null; double bd = 64;
                for (LivingEntity t : enemies(p, prev.position(), 8)) {
                    if (struck.contains(t)) continue;
                    double d = t.distanceToSqr(prev);
                    if (d < bd) { bd = d; next = t; }
                }
                if (next == null) break;
                line(lvl, prev.getEyePosition(), next.getEyePosition());
                struck.add(next);
                prev = next;
            }
        }
        // The drawn beam ends at mid-body of the first target, or at the block or range end when
        // nothing was struck.
        Vec3 endF = struck.isEmpty() ? end : struck.get(0).position()
                .add(0, struck.get(0).getBbHeight() / 2, 0);
        // Starting 0.6 along the look vector keeps particles out of the caster's own head.
        line(lvl, eye.add(dir.scale(0.6)), endF);
        double dealtAll = 0;
        for (LivingEntity t : struck) {
            for (int i = 0; i < hits; i++) {
                // Chained targets take full damage, and projectile damage is used when the spec is
                // ranged or a gun fired.
                dealtAll += hurt(p, inst, t, dmg * bonusVs(t), el, spec.flag("ranged") || gun);
            }
            applyEffects(t, spec.effects, 1.0, -1);
            if (spec.flag("pull")) t.setDeltaMovement(p.position().subtract(t.position()).normalize().scale(1.0).add(0, 0.25, 0));
            double kb = spec.num("knockback", 0);
            if (kb > 0) t.knockback(kb, p.getX() - t.getX(), p.getZ() - t.getZ());
        }
        // explosion on impact
        double er = spec.num("explode_radius", 0);
        // The explosion hits enemies near the impact point that were not already struck, once
        // each, for 75% damage.
        if (er > 0) {
            for (LivingEntity t : enemies(p, endF, er)) {
                if (struck.contains(t)) continue;
                dealtAll += hurt(p, inst, t, dmg * 0.75 * bonusVs(t), el, false);
                applyEffects(t, spec.effects, 1.0, -1);
            }
            ring(lvl, endF, er);
            lvl.sendParticles(ParticleTypes.EXPLOSION, endF.x, endF.y, endF.z, 2, 0.3, 0.3, 0.3, 0);
        }
        double drain = spec.num("drain_heal", 0);
        // Drain counts both beam and explosion damage.
        if (drain > 0 && dealtAll > 0) healEntity(p, dealtAll * drain);
        return true;
    }

    private boolean empower(ServerPlayer p, double m) {
        // Empower needs at least one hit and defaults to 200 ticks. Mastery is not applied here;
        // onEmpoweredHit checks it per hit.
        setEmpower(p, Math.max(1, spec.hits), spec.duration > 0 ? spec.duration : 200);
        ClassLogic.data(p).empowerSkill = spec.id;
        playFx(p, p.position().add(0, 1, 0), 16, 0.5);
        return true;
    }

    /**
     * Overwrites any earlier charge and expiry, so a new empower replaces the old one.
     */
    private static void setEmpower(ServerPlayer p, int hits, int ticks) {
        PlayerClassData d = ClassLogic.data(p);
        d.empowerHits = hits;
        d.empowerUntil = p.level().getGameTime() + ticks;
    }

    private boolean heal(ServerPlayer p, double m) {
        // Heal amount is a fraction of each target's max health. Example: power 0.25, mastered 1.5
        // and heal_power 0.2 give 0.25 × 1.5 × 1.2 = 0.45.
        double amt = spec.power * m * (1 + ClassLogic.data(p).perk("heal_power"));
        List<LivingEntity> targets = new ArrayList<>();
        targets.add(p);
        if (spec.radius > 0) targets.addAll(allies(p, spec.radius));
        // The LinkedHashSet drops duplicates and keeps the caster first.
        for (LivingEntity t : new LinkedHashSet<>(targets)) {
            healEntity(t, t.getMaxHealth() * amt);
            if (spec.flag("cleanse")) cleanse(t);
            applyEffects(t, spec.effects, 1.0, -1);
            playFx(p, t.position().add(0, 1, 0), 10, 0.5);
        }
        return true;
    }

    private boolean blink(ServerPlayer p, double m) {
        ServerLevel lvl = p.serverLevel();
        Vec3 start = p.position();
        // Mastery extends blink range by 25%.
        double range = spec.range * (m > 1 ? 1.25 : 1.0);
        Vec3 dest = null;
        if (spec.flag("behind_target")) {
            LivingEntity t = lookTarget(p, range);
            // Lands 1.5 blocks behind the target, opposite its horizontal facing; with no target
            // the look-ray path below is used.
            if (t != null) dest = t.position().add(t.getLookAngle().multiply(1, 0, 1).normalize().scale(-1.5));
        }
        if (dest == null) {
            Vec3 eye = p.getEyePosition();
            Vec3 dir = p.getLookAngle();
            BlockHitResult hit = lvl.clip(new ClipContext(eye, eye.add(dir.scale(range)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            // On a block hit the point is pulled back 0.8 along the look vector so the caster does
            // not land inside the block. It is then shifted from eye height to feet plus 0.1.
            Vec3 e = hit.getType() == HitResult.Type.MISS ? eye.add(dir.scale(range))
                    : hit.getLocation().subtract(dir.scale(0.8));
            dest = new Vec3(e.x, e.y - p.getEyeHeight() + 0.1, e.z);
        }
        // Tries up to six spots, each 0.5 higher than the last. If all six collide, the
        // destination ends 3 blocks above the first spot and is used as is.
        for (int i = 0; i < 6; i++) {
            if (lvl.noCollision(p, p.getDimensions(p.getPose()).makeBoundingBox(dest))) break;
            dest = dest.add(0, 0.5, 0);
        }
        line(lvl, start.add(0, 1, 0), dest.add(0, 1, 0));
        p.teleportTo(dest.x, dest.y, dest.z);
        // Clearing fall distance stops the teleport from turning earlier falling into fall damage.
        p.fallDistance = 0;
        applyEffects(p, spec.effects, 1.0, -1);
        JsonArray ob = spec.arr("origin_burst");
        if (ob != null) {
            // origin_burst affects enemies within 4 blocks of the departure point, not the arrival
            // point.
            for (LivingEntity t : enemies(p, start, 4.0)) applyEffects(t, toList(ob), 1.0, -1);
        }
        // Blink perks always last 80 ticks regardless of duration.
        applyTimed(p, spec.obj("buff_perks"), p.level().getGameTime() + 80, m);
        return true;
    }

    private boolean hex(ServerPlayer p, ManasSkillInstance inst, double m) {
        LivingEntity t = lookTarget(p, spec.range > 0 ? spec.range : 20);
        // A miss or an ally target returns false, so no cooldown starts. isAlly treats every
        // player as an ally, so a hex never lands on players.
        if (t == null || isAlly(p, t)) return false;
        if (spec.flag("hex_damage"))
            hurt(p, inst, t, baseDamage(p, false) * Math.max(spec.power, 0.3) * m * bonusVs(t), element(p), false);
        applyEffects(t, spec.effects, 1.0, -1);
        double bonus = spec.num("mark_bonus", 0) * m;
        double dmgTaken = spec.num("mark_reduction", 0);
        if (bonus > 0 || dmgTaken > 0) {
            long gt = p.level().getGameTime();
            int dur = spec.duration > 0 ? spec.duration : 600;
            // A mark is stored as [damage bonus, expiry tick, mark_reduction], keyed by target
            // UUID, and replaces this player's earlier mark on the same target. The default length
            // is 600 ticks.
            ClassLogic.data(p).marks.put(t.getUUID(), new double[]{bonus, gt + dur, dmgTaken});
        }
        line(p.serverLevel(), p.getEyePosition(), t.getEyePosition());
        playFx(p, t.position().add(0, t.getBbHeight() / 2, 0), 20, 0.4);
        return true;
    }

    private boolean rally(ServerPlayer p, double m) {
        Set<LivingEntity> who = new LinkedHashSet<>();
        who.add(p);
        // Radius defaults to 8, and the set keeps the caster first.
        who.addAll(allies(p, spec.radius > 0 ? spec.radius : 8));
        for (LivingEntity t : who) {
            // Rally is the only handler that passes m, so a mastered rally (1.5 > 1.2) raises
            // every effect amplifier by one.
            applyEffects(t, spec.effects, m, -1);
            if (spec.flag("cleanse")) cleanse(t);
        }
        ring(p.serverLevel(), p.position(), spec.radius > 0 ? spec.radius : 8);
        return true;
    }

    // ===== forms =====
    public List<String> forms(ManasSkillInstance inst) {
        // No "form" key gives an empty list, and any value other than "druid" is one fixed form.
        // For "druid" the list comes from the "tc_forms" tag, where type 8 is the NBT string type,
        // and falls back to "wolf" when empty.
        List<String> out = new ArrayList<>();
        String f = spec.str("form");
        if (f == null) return out;
        if ("druid".equals(f)) {
            ListTag lt = inst.getOrCreateTag().getList("tc_forms", 8);
            for (int i = 0; i < lt.size(); i++) out.add(lt.getString(i));
            if (out.isEmpty()) out.add("wolf");
        } else {
            out.add(f);
        }
        return out;
    }

    /**
     * Writes the druid form ids for this level, using the moon subclass flag, into the wild_shape
     * instance so forms() returns them. Any exception is swallowed and the stored list stays as it
     * was.
     */
    public static void refreshForms(ServerPlayer p, PlayerClassData d) {
        ClassSkill cs = ClassSkills.get("wild_shape");
        if (cs == null) return;
        try {
            SkillAPI.getSkillsFrom(p).getSkill(cs).ifPresent(inst -> {
                ListTag lt = new ListTag();
                for (Forms.Form f : Forms.druidForms(d.level, "moon".equals(d.subclassId))) lt.add(StringTag.valueOf(f.id()));
                inst.getOrCreateTag().put("tc_forms", lt);
                inst.markDirty();
            });
        } catch (Throwable ignored) {}
    }

    @Override
    public int getModes(ManasSkillInstance inst) {
        // A morph skill has one mode per form, with at least one mode.
        return "morph".equals(spec.archetype) ? Math.max(1, forms(inst).size()) : super.getModes(inst);
    }

    @Override
    public Component getModeName(ManasSkillInstance inst, int mode) {
        if ("morph".equals(spec.archetype)) {
            List<String> f = forms(inst);
            // The mode is clamped to the list. Example: mode 5 with three forms picks index 2.
            Forms.Form fm = Forms.get(f.get(Math.max(0, Math.min(f.size() - 1, mode))));
            if (fm != null) return Component.literal(fm.name());
        }
        return super.getModeName(inst, mode);
    }

    private boolean morph(ServerPlayer p, ManasSkillInstance inst, int mode) {
        PlayerClassData d = ClassLogic.data(p);
        // Pressing again while morphed by this same skill reverts the form, and returning false
        // skips cooldown and costs.
        if (!d.morph.isEmpty() && d.morphSource.equals("skill:" + spec.id)) {
            MorphLogic.unmorph(p, true);
            return false;
        }
        List<String> f = forms(inst);
        // The "skill:<id>" source is how the check above recognises this skill's own morph.
        MorphLogic.morph(p, f.get(Math.max(0, Math.min(f.size() - 1, mode))), "skill:" + spec.id);
        return true;
    }

    // ===== empowered strike hook =====
    public static float onEmpoweredHit(ServerPlayer p, LivingEntity t, float amount) {
        // Returns the damage of an empowered hit for the caller to use, or 0 when no charge
        // applies or when the strike is delayed.
        PlayerClassData d = ClassLogic.data(p);
        if (d.empowerHits <= 0) return 0;
        // An expired window clears the remaining charges.
        if (p.level().getGameTime() > d.empowerUntil) { d.empowerHits = 0; return 0; }
        ClassDefs.SkillSpec skillSpec = ClassDefs.SKILLS.get(d.empowerSkill);
        // A charge is spent before the spec check, so an unknown empowerSkill still uses one.
        d.empowerHits--;
        if (skillSpec == null) return 0;
        ClassSkill cs = ClassSkills.get(skillSpec.id);
        double m = 1.0;
        // Lookup errors are swallowed and leave m at 1.0.
        try {
            var opt = SkillAPI.getSkillsFrom(p).getSkill(cs);
            if (opt.isPresent() && opt.get().isMastered(p)) m = 1.5;
        } catch (Throwable ignored) {}
        // Uses the stored skill's spec for damage type, power and bonus groups, not the skill that
        // triggered the hit.
        double base = cs.baseDamage(p, false) * skillSpec.power * m * cs.bonusVs(t);
        if (isStealthy(p)) base *= skillSpec.num("stealth_mult", 1.0);
        double fhb = skillSpec.num("full_hp_only_bonus", 0);
        // The bonus applies only at 99% health or more. Example: fhb 0.5 turns 10 into 15.
        if (fhb > 0 && t.getHealth() >= t.getMaxHealth() * 0.99) base *= (1 + fhb);
        cs.applyEffects(t, skillSpec.effects, 1.0, -1);
        double drain = skillSpec.num("drain_heal", 0);
        // Drain heals from the computed damage, not from health actually lost.
        if (drain > 0) cs.healEntity(p, base * drain);
        int delayed = (int) skillSpec.num("delayed", 0);
        if (delayed > 0) {
            double delayedDamage = base;
            UUID tu = t.getUUID();
            ServerLevel lvl = p.serverLevel();
            // After the delay the stored damage lands as indirect magic, ignoring invulnerability.
            // The target is found again by UUID, so a dead or unloaded target is skipped; the
            // immediate return of 0 means the hit itself adds nothing.
            Scheduler.schedule(lvl.getServer(), delayed, () -> {
                Entity e = lvl.getEntity(tu);
                if (e instanceof LivingEntity le && le.isAlive()) {
                    le.invulnerableTime = 0;
                    le.hurt(p.damageSources().indirectMagic(p, p), (float) delayedDamage);
                    lvl.sendParticles(ParticleTypes.SONIC_BOOM, le.getX(), le.getY() + 1, le.getZ(), 1, 0, 0, 0, 0);
                }
            });
            return 0;
        }
        // Impact particles are sent only on the immediate path.
        p.serverLevel().sendParticles(cs.particle(), t.getX(), t.getY() + t.getBbHeight() / 2, t.getZ(), 12, 0.3, 0.4, 0.3, 0.05);
        return (float) base;
    }

    // ===== damage model =====
    double baseDamage(ServerPlayer p, boolean ranged) {
        // Magic skills scale with the square root of max magicule. Example: 10000 gives 4 + 100/8
        // = 16.5.
        if (spec.magic) {
            // magicule-driven: scales with max magicule
            return 4.0 + Math.sqrt(Math.max(0, EnergyHelper.getMaxMagicule(p))) / 8.0;
        }
        // Physical skills use attack damage with a floor of 6 when ranged and 4 otherwise.
        // Example: attack 3 gives 6 ranged and 4 melee.
        double ad = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (ranged) ad = Math.max(ad, 6);
        return Math.max(4.0, ad);
    }

    private static final String[] RANDOM_ELEMENTS =
            {"flame", "water", "wind", "earth", "lightning", "darkness", "light", "space"};

    private String element(ServerPlayer p) {
        // "random" rolls a fresh element on each call; burst and beam call this once per cast, so
        // all their targets share one element.
        if ("random".equals(spec.element))
            return RANDOM_ELEMENTS[p.getRandom().nextInt(RANDOM_ELEMENTS.length)];
        return spec.element == null ? "" : spec.element;
    }

    private double elementBoost(ServerPlayer p, String el) {
        if (el == null || el.isEmpty()) return 1.0;
        // Looks up the attribute tensura:<element>_boost. A missing attribute counts as 1.0, and
        // the value is floored at 0.1.
        var h = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", el + "_boost"));
        if (h.isEmpty()) return 1.0;
        AttributeInstance a = p.getAttribute(h.get());
        return a == null ? 1.0 : Math.max(0.1, a.getValue());
    }

    double bonusVs(LivingEntity t) {
        JsonArray b = spec.arr("bonus_vs");
        if (b == null) return 1.0;
        // The first matching group gives 1.5, so several matches do not stack.
        for (JsonElement e : b) if (matches(t, e.getAsString())) return 1.5;
        return 1.0;
    }

    public static boolean matches(LivingEntity t, String group) {
        EntityType<?> type = t.getType();
        // Unknown group names never match.
        return switch (group) {
            case "undead"  -> type.is(EntityTypeTags.UNDEAD);
            case "boss"    -> type.is(Tags.EntityTypes.BOSSES) || type.is(tag("tensura", "boss_for_hero"));
            case "human"   -> type.is(tag("tensura", "human_like")) || t instanceof Player;
            case "spirit"  -> type.is(tag("tensura", "spiritual"));
            case "daemon"  -> type.is(tag("tensura", "daemons"));
            case "monster" -> type.is(tag("tensura", "monster")) || t instanceof Enemy;
            default -> false;
        };
    }

    public static TagKey<EntityType<?>> tagOf(String ns, String path) {
        return tag(ns, path);
    }

    /**
     * Caches each TagKey by "ns:path" so it is created only once.
     */
    private static final Map<String, TagKey<EntityType<?>>> TAGS = new HashMap<>();

    static TagKey<EntityType<?>> tag(String ns, String path) {
        return TAGS.computeIfAbsent(ns + ":" + path,
                k -> TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath(ns, path)));
    }

    // returns dealt
    private double hurt(ServerPlayer p, ManasSkillInstance inst, LivingEntity t, double dmg, String el, boolean ranged) {
        // The element boost is applied here, so every damage path through hurt gets it.
        double scaled = dmg * elementBoost(p, el);
        ResourceKey<net.minecraft.world.damagesource.DamageType> type =
                spec.magic ? DamageTypes.INDIRECT_MAGIC : ranged ? DamageTypes.MOB_PROJECTILE : DamageTypes.PLAYER_ATTACK;
        DamageSource src;
        try {
            // If the Skill base's source builder throws, a plain vanilla source of the matching
            // kind is used.
            src = createSource(inst, p, type, 0);
        } catch (Throwable e) {
            src = spec.magic ? p.damageSources().indirectMagic(p, p) : p.damageSources().playerAttack(p);
        }
        float before = t.getHealth();
        // Clearing invulnerability lets repeated and chained hits land in the same tick.
        t.invulnerableTime = 0;
        t.hurt(src, (float) scaled);
        // Returns health actually lost, never negative, which drain heals use.
        return Math.max(0, before - t.getHealth());
    }

    void healEntity(LivingEntity t, double amt) {
        // Zero and negative amounts are ignored.
        if (amt > 0) t.heal((float) amt);
    }

    private static void cleanse(LivingEntity t) {
        // Effects are collected first and removed afterwards, so the active effect collection is
        // not changed while it is being iterated.
        List<Holder<MobEffect>> bad = new ArrayList<>();
        for (MobEffectInstance i : t.getActiveEffects())
            if (i.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) bad.add(i.getEffect());
        for (Holder<MobEffect> h : bad) t.removeEffect(h);
    }

    void applyEffects(LivingEntity t, List<List<Object>> list, double m, int forceTicks) {
        if (list == null) return;
        for (List<Object> e : list) {
            if (e.isEmpty()) continue;
            // Each entry is [effect id, ticks, amplifier], with defaults of 100 ticks and
            // amplifier 0; unknown ids are skipped.
            var opt = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(String.valueOf(e.get(0))));
            if (opt.isEmpty()) continue;
            int dur = e.size() > 1 ? ((Number) e.get(1)).intValue() : 100;
            // A positive forceTicks overrides every listed duration.
            if (forceTicks > 0) dur = forceTicks;
            int amp = e.size() > 2 ? ((Number) e.get(2)).intValue() : 0;
            if (m > 1.2) amp++;
            try {
                // Effects are not ambient, and both their particles and icon are shown. Any
                // failure skips only this one effect.
                t.addEffect(new MobEffectInstance(opt.get(), Math.max(1, dur), amp, false, true, true));
            } catch (Throwable ignored) {}
        }
    }

    private static List<List<Object>> toList(JsonArray arr) {
        List<List<Object>> out = new ArrayList<>();
        for (JsonElement e : arr) {
            List<Object> row = new ArrayList<>();
            for (JsonElement v : e.getAsJsonArray())
                row.add(v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsDouble() : v.getAsString());
            out.add(row);
        }
        return out;
    }

    private static void applyTimed(ServerPlayer p, JsonObject perks, long until, double m) {
        if (perks == null) return;
        PlayerClassData d = ClassLogic.data(p);
        // Each perk is stored as [value, expiry tick], scaled by 1.25 when mastered, and replaces
        // any earlier entry under the same key.
        for (String k : perks.keySet())
            d.timedPerks.put(k, new double[]{perks.get(k).getAsDouble() * (m > 1 ? 1.25 : 1.0), until});
    }

    private void applyTimedAttrs(ServerPlayer p, JsonObject attrs, int ticks, double m) {
        if (attrs == null) return;
        // The modifier id is fixed per skill, so recasting replaces the previous modifier instead
        // of stacking.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura_classes", "buff_" + spec.id);
        List<Runnable> undo = new ArrayList<>();
        for (String k : attrs.keySet()) {
            var h = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(k));
            if (h.isEmpty()) continue;
            AttributeInstance ai = p.getAttribute(h.get());
            if (ai == null) continue;
            ai.removeModifier(id);
            double v = attrs.get(k).getAsDouble();
            // For attack speed the JSON value is a multiplier: 1.3 becomes +0.3 of base. All other
            // attributes add their value flat.
            var op = k.equals("minecraft:generic.attack_speed")
                    ? AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                    : AttributeModifier.Operation.ADD_VALUE;
            if (op == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) v -= 1.0;
            // Mastery scales the value after the 1 is subtracted. Example: 1.3 gives 0.3 × 1.25 =
            // 0.375.
            AttributeModifier mod = new AttributeModifier(id, v * (m > 1 ? 1.25 : 1.0), op);
            ai.addTransientModifier(mod);
            undo.add(() -> { if (ai.getModifier(id) == mod) ai.removeModifier(id); }); // a recast's modifier stays
        }
        // One scheduled undo per cast removes all of this cast's modifiers together.
        Scheduler.schedule(p.getServer(), ticks, () -> { for (Runnable r : undo) r.run(); });
    }

    private void summon(ServerPlayer p, String kind, int count, int seconds, double m) {
        ServerLevel lvl = p.serverLevel();
        for (int i = 0; i < count; i++) {
            Wolf w = EntityType.WOLF.create(lvl);
            if (w == null) continue;
            // Wolves spawn at Gaussian offsets around the caster, facing the caster's yaw.
            w.moveTo(p.getX() + p.getRandom().nextGaussian(), p.getY(), p.getZ() + p.getRandom().nextGaussian(),
                    p.getYRot(), 0);
            w.tame(p);
            w.setCustomName(Component.translatable("tensura_classes.entity.spirit_companion"));
            AttributeInstance hp = w.getAttribute(Attributes.MAX_HEALTH);
            // Health is at least 20, otherwise half the caster's max health times m; attack is at
            // least 4, otherwise 0.6 of the caster's attack times m. Example: a 40 max-health
            // caster gives 20, or 30 when mastered.
            if (hp != null) hp.setBaseValue(Math.max(20, p.getMaxHealth() * 0.5 * m));
            AttributeInstance ad = w.getAttribute(Attributes.ATTACK_DAMAGE);
            if (ad != null) ad.setBaseValue(Math.max(4, p.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.6 * m));
            // Health is set after the max is raised, so the wolf starts full.
            w.setHealth(w.getMaxHealth());
            w.getPersistentData().putBoolean("tensura_classes_summon", true);
            lvl.addFreshEntity(w);
            UUID id = w.getUUID();
            // The wolf is removed after seconds × 20 ticks, found by UUID, if it is still loaded.
            Scheduler.schedule(lvl.getServer(), seconds * 20, () -> {
                Entity e = lvl.getEntity(id);
                if (e != null) {
                    lvl.sendParticles(ParticleTypes.POOF, e.getX(), e.getY() + 0.5, e.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
                    e.discard();
                }
            });
        }
    }

    private void randomSurge(ServerPlayer p) {
        ServerLevel lvl = p.serverLevel();
        // Five equally likely outcomes; the default branch covers roll 4.
        switch (p.getRandom().nextInt(5)) {
            case 0 -> healEntity(p, p.getMaxHealth() * 0.2);
            case 1 -> p.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 30, 0));
            case 2 -> {
                for (LivingEntity l : enemies(p, p.position(), 8)) {
                    LightningBolt b = EntityType.LIGHTNING_BOLT.create(lvl);
                    if (b != null) { b.moveTo(l.position()); b.setCause(p); lvl.addFreshEntity(b); }
                    // Only the first enemy found gets struck by lightning.
                    break;
                }
            }
            case 3 -> p.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 100, 0));
            default -> p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 1));
        }
    }

    // ===== shared helpers =====
    public static boolean isStealthy(Player p) {
        // Counts as stealthy when invisible or crouching.
        return p.isInvisible() || p.isCrouching();
    }

    static boolean isAlly(Player p, Entity t) {
        // Self, every player, the caster's own pets and team allies all count as allies.
        if (t == p) return true;
        if (t instanceof Player) return true;
        if (t instanceof OwnableEntity o && p.getUUID().equals(o.getOwnerUUID())) return true;
        return t.isAlliedTo(p);
    }

    static List<LivingEntity> enemies(ServerPlayer p, Vec3 center, double radius) {
        // The box query is a cube; the squared-distance filter trims it to a sphere of the given
        // radius.
        return p.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius),
                t -> t.isAlive() && !isAlly(p, t) && t.distanceToSqr(center) <= radius * radius
                        && !(t instanceof ArmorStand));
    }

    static List<LivingEntity> allies(ServerPlayer p, double radius) {
        // Only other players and the caster's own pets count here, without team allies. The box
        // grows from the caster's bounding box and has no sphere filter, so the reach is slightly
        // over the radius.
        return p.level().getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(radius),
                t -> t.isAlive() && t != p && (t instanceof Player
                        || (t instanceof OwnableEntity o && p.getUUID().equals(o.getOwnerUUID()))));
    }

    private static List<LivingEntity> lineTargets(ServerPlayer p, Vec3 from, Vec3 to) {
        AABB box = new AABB(from, to).inflate(1.0);
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity t : p.level().getEntitiesOfClass(LivingEntity.class, box,
                t -> t.isAlive() && t != p && !(t instanceof ArmorStand))) {
            if (t instanceof Player || (t instanceof OwnableEntity o && p.getUUID().equals(o.getOwnerUUID()))) continue;
            // A target counts if its box, grown by 0.4, crosses the segment; the outer 1-block box
            // only narrows the query.
            if (t.getBoundingBox().inflate(0.4).clip(from, to).isPresent()) out.add(t);
        }
        out.sort(Comparator.comparingDouble(t -> t.distanceToSqr(from)));
        return out;
    }

    /**
     * Returns the nearest living entity whose box, grown by 0.5, crosses the sight line up to the
     * first block, allies included, so callers must filter them.
     */
    static LivingEntity lookTarget(ServerPlayer p, double range) {
        Vec3 eye = p.getEyePosition();
        Vec3 dir = p.getLookAngle();
        Vec3 end = eye.add(dir.scale(range));
        BlockHitResult hit = p.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (hit.getType() != HitResult.Type.MISS) end = hit.getLocation();
        AABB box = new AABB(eye, end).inflate(1.0);
        LivingEntity best = null; double bd = Double.MAX_VALUE;
        for (LivingEntity t : p.level().getEntitiesOfClass(LivingEntity.class, box,
                t -> t.isAlive() && t != p)) {
            if (t.getBoundingBox().inflate(0.5).clip(eye, end).isPresent()) {
                double d = t.distanceToSqr(eye);
                if (d < bd) { bd = d; best = t; }
            }
        }
        return best;
    }

    ParticleOptions particle() {
        try {
            if (spec.particle != null && !spec.particle.isEmpty()) {
                var pt = BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.parse(spec.particle));
                if (pt instanceof SimpleParticleType s) return s;
            }
        } catch (Throwable ignored) {}
        // Falls back to ENCHANT when the spec particle is absent, unparseable or not a simple
        // particle type.
        return ParticleTypes.ENCHANT;
    }

    private void playFx(ServerPlayer p, Vec3 pos, int count, double spread) {
        p.serverLevel().sendParticles(particle(), pos.x, pos.y, pos.z, count, spread, spread, spread, 0.05);
    }

    private void line(ServerLevel lvl, Vec3 a, Vec3 b) {
        ParticleOptions op = particle();
        // Uses three steps per block, clamped to 4 through 120, and draws n + 1 points including
        // both ends. Example: 10 blocks gives 31 particles.
        int n = (int) Math.min(120, Math.max(4, a.distanceTo(b) * 3));
        for (int i = 0; i <= n; i++) {
            Vec3 v = a.lerp(b, (double) i / n);
            lvl.sendParticles(op, v.x, v.y, v.z, 1, 0.02, 0.02, 0.02, 0);
        }
    }

    private void ring(ServerLevel lvl, Vec3 c, double radius) {
        ParticleOptions op = particle();
        // Uses eight points per block of radius, clamped to 16 through 80. Example: radius 5 gives
        // 40 points.
        int n = (int) Math.min(80, Math.max(16, radius * 8));
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n;
            lvl.sendParticles(op, c.x + Math.cos(a) * radius, c.y + 0.3, c.z + Math.sin(a) * radius,
                    1, 0, 0.1, 0, 0);
        }
    }

    private void playSound(ServerPlayer p) {
        if (spec.sound == null || spec.sound.isEmpty()) return;
        SoundEvent se = BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse(spec.sound));
        // A null player argument means everyone nearby hears the sound, the caster included.
        if (se != null) p.level().playSound(null, p.blockPosition(), se, SoundSource.PLAYERS, 0.9f, 1.0f);
    }
}
