/*
 * Server-side event handlers that turn a player's class perks into gameplay effects. Each handler
 * gets the player's PlayerClassData through ClassLogic.data and reads perk values by id, adding
 * them to multipliers, chances or amounts. Incoming damage is scaled first for an attacking player
 * and then reduced for a defending player. Post-damage and death hooks add lifesteal, on-hit
 * effects, kill rewards and class XP. The marks and timedPerks maps keep a game-time expiry in
 * index 1, which the once-per-second player tick prunes; login, respawn and dimension changes
 * recompute or resync the data.
 */
package com.selterel.logic;

import com.selterel.Config;
import com.selterel.SelteRel;
import com.selterel.affinity.Affinity;
import com.selterel.compat.IronsBridge;
import com.selterel.data.PlayerClassData;
import com.selterel.skill.ClassSkill;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Applies passive perks through event hooks. */
public final class PerkEvents {
    private PerkEvents() {}

    /**
     * Only a server-side player counts as the attacker; any other causing entity, or none, gives
     * null, and every caller treats null as no player attacker.
     */
    private static ServerPlayer attacker(DamageSource src) {
        return src.getEntity() instanceof ServerPlayer sp ? sp : null;
    }

    /**
     * Melee means the entity that dealt the hit is the one credited for it and the type is not
     * tagged as a projectile; a null direct entity, as with environmental damage, is never melee.
     */
    private static boolean isMelee(DamageSource src) {
        return src.getDirectEntity() != null && src.getDirectEntity() == src.getEntity()
                && !src.is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE);
    }

    /**
     * True by the projectile tag or by a projectile being the direct entity, so a projectile with
     * no owner still counts as ranged.
     */
    private static boolean isRanged(DamageSource src) {
        return src.is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE) || src.getDirectEntity() instanceof net.minecraft.world.entity.projectile.Projectile;
    }

    // ---- Outgoing / incoming damage multipliers -----------------------------

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        // Runs at high priority so later listeners see the perk-adjusted amount; the attacker's
        // multiplier is applied first and the defender's reduction then works on that result.
        LivingEntity entity = event.getEntity();
        // Perk data is only used on the server, so client-side events are ignored.
        if (entity.level().isClientSide) return;
        DamageSource src = event.getSource();
        float amount = event.getAmount();

        ServerPlayer attacker = attacker(src);
        // Self-inflicted damage gets no offensive bonus.
        if (attacker != null && attacker != entity) {
            PlayerClassData d = ClassLogic.data(attacker);
            if (d.hasClass()) {
                // Perks are additive fractions on a base of 1.0: with melee_damage 0.2 and execute
                // 0.3, a 10-damage hit becomes 10 × 1.5 = 15.
                double mult = 1.0;
                // Exactly one of the melee, ranged or magic bonuses applies; anything that is
                // neither melee nor ranged falls to magic_damage.
                boolean melee = isMelee(src), ranged = isRanged(src);
                if (melee) {
                    mult += d.perk("melee_damage");
                    // The unarmed bonus stacks on top of melee_damage and needs an empty main
                    // hand.
                    if (attacker.getMainHandItem().isEmpty()) mult += d.perk("unarmed_damage");
                } else if (ranged) {
                    mult += d.perk("ranged_damage");
                } else {
                    mult += d.perk("magic_damage");
                }
                if (attacker.getHealth() < attacker.getMaxHealth() * 0.5f) mult += d.perk("low_health_damage");
                // A hit is hidden when the attacker is stealthy, or when the victim is a Mob
                // targeting someone else or nothing; a victim that is not a Mob can only be hit
                // hidden through stealth.
                boolean hidden = ClassSkill.isStealthy(attacker) || (entity instanceof net.minecraft.world.entity.Mob m && m.getTarget() != attacker);
                if (hidden) mult += d.perk("sneak_damage");
                // first_strike needs at least 99% of max health left and execute less than 30%, so
                // the two never apply to the same hit.
                if (entity.getHealth() >= entity.getMaxHealth() * 0.99f) mult += d.perk("first_strike");
                if (entity.getHealth() < entity.getMaxHealth() * 0.30f) mult += d.perk("execute");
                // Each matching category adds its own bonus, so an entity that matches several
                // stacks all of them.
                if (ClassSkill.matches(entity, "undead")) mult += d.perk("undead_damage");
                if (ClassSkill.matches(entity, "daemon")) mult += d.perk("daemon_damage");
                if (ClassSkill.matches(entity, "monster")) mult += d.perk("monster_damage");
                if (ClassSkill.matches(entity, "boss")) mult += d.perk("boss_damage");
                if (ClassSkill.matches(entity, "human")) mult += d.perk("human_damage");
                if (ClassSkill.matches(entity, "spirit")) mult += d.perk("spirit_damage");

                // A mark is stored per victim UUID as [bonus, expiry game time, optional defender
                // reduction]; an expired mark is dropped on first use here rather than waiting for
                // the tick cleanup.
                double[] mark = d.marks.get(entity.getUUID());
                if (mark != null) {
                    if (attacker.level().getGameTime() > mark[1]) d.marks.remove(entity.getUUID());
                    else mult += mark[0] + d.perk("mark_damage");
                }
                // The empowered-hit bonus is flat and is added after the multiplier, so perks do
                // not scale it; it is only requested for melee hits.
                float bonus = melee ? ClassSkill.onEmpoweredHit(attacker, entity, amount) : 0;
                amount = (float) (amount * mult + bonus);
            }
        }

        // The defender side runs even when the attacker is not a player or has no class.
        if (entity instanceof ServerPlayer target) {
            PlayerClassData td = ClassLogic.data(target);
            if (td.hasClass()) {
                // Reductions add up and are capped at 0.75 below: base 0.5 plus ranged 0.4 gives
                // 0.9, capped to 0.75, so 20 damage becomes 5.
                double red = td.perk("damage_reduction");
                if (isRanged(src)) red += td.perk("ranged_reduction");
                else if (!isMelee(src) && src.getEntity() != null) red += td.perk("magic_reduction");
                Entity ent = src.getEntity();
                if (ent != null) {
                    double[] mark = td.marks.get(ent.getUUID());
                    // A mark the defender holds on the attacker can carry a third value used as
                    // extra reduction; two-element marks skip it.
                    if (mark != null && mark.length > 2) red += mark[2];
                }
                amount *= (float) (1.0 - Math.min(0.75, red));

                // Thorns reflects a fraction of the event's original amount, not the scaled or
                // reduced one, back at a living melee attacker.
                double thorns = td.perk("thorns");
                // The thorns damage-type check stops two thorns holders from reflecting damage
                // back and forth.
                if (thorns > 0 && isMelee(src) && !src.is(DamageTypes.THORNS)
                        && ent instanceof LivingEntity le && le != target) {
                    le.hurt(target.damageSources().thorns(target), (float) (event.getAmount() * thorns));
                }
            }
        }
        // Clamped so a negative total multiplier never sets a negative amount.
        event.setAmount(Math.max(0, amount));
    }

    // ---- Post-hit effects ---------------------------------------------------

    @SubscribeEvent
    public static void onDamagePost(LivingDamageEvent.Post event) {
        // Lifesteal below uses getNewDamage, the damage actually dealt after all reductions.
        ServerPlayer attacker = attacker(event.getSource());
        if (attacker == null || attacker == event.getEntity()) return;
        PlayerClassData d = ClassLogic.data(attacker);
        if (!d.hasClass()) return;

        if (isMelee(event.getSource())) {
            // Lifesteal heals a fraction of that damage: 0.1 on an 8-damage hit heals 0.8.
            double ls = d.perk("lifesteal");
            if (ls > 0) attacker.heal((float) (event.getNewDamage() * ls));
        }
        LivingEntity target = event.getEntity();
        // Both permanent and timed perks are scanned for on_hit entries; a timed perk keeps its
        // value in index 0 of its array.
        for (var e : d.perkCache.entrySet()) onHit(attacker, target, e.getKey(), e.getValue());
        for (var e : d.timedPerks.entrySet()) onHit(attacker, target, e.getKey(), e.getValue()[0]);
    }

    private static void onHit(ServerPlayer p, LivingEntity t, String id, double value) {
        // For an id of the form on_hit:<effect id>, the value is the chance to apply that effect
        // for 60 ticks at amplifier 0: 0.25 means 25%, and 1 or more always applies. Other ids and
        // dead targets are ignored.
        if (id.startsWith("on_hit:") && t.isAlive()) {
            if (p.getRandom().nextDouble() >= value) return;
            // substring(7) removes the seven-character on_hit: prefix; an unresolved effect id
            // gives an empty result and nothing is applied.
            effect(id.substring(7)).ifPresent(h -> t.addEffect(new MobEffectInstance(h, 60, 0)));
        }
    }

    @SubscribeEvent
    public static void onCrit(net.neoforged.neoforge.event.entity.player.CriticalHitEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerClassData d = ClassLogic.data(sp);
        if (!d.hasClass()) return;
        double chance = d.perk("crit_chance");
        // A hit that was not a critical can become one through crit_chance, with its multiplier
        // raised to at least 1.5.
        if (!event.isCriticalHit() && chance > 0 && sp.getRandom().nextDouble() < chance) {
            event.setCriticalHit(true);
            event.setDamageMultiplier(Math.max(event.getDamageMultiplier(), 1.5f));
        }
        // crit_damage adds to the multiplier of any critical, whether vanilla or perk-made: 1.5 +
        // 0.5 gives 2.0.
        if (event.isCriticalHit()) event.setDamageMultiplier(event.getDamageMultiplier() + (float) d.perk("crit_damage"));
    }

    // ---- Undying ------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDeath(LivingDeathEvent event) {
        // Runs at low priority so that cancellations by other listeners are seen; a cancelled
        // death skips both the undying save and the kill rewards.
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) return;

        if (entity instanceof ServerPlayer sp && !event.isCanceled()) {
            PlayerClassData d = ClassLogic.data(sp);
            double undying = d.perk("undying");
            long now = sp.level().getGameTime();
            // undying is a cooldown in seconds and undyingReadyAt is the game tick when it can
            // trigger again: undying 300 sets it to now + 6000 ticks.
            if (undying > 0 && now >= d.undyingReadyAt) {
                event.setCanceled(true);
                // The player comes back with a quarter of max health, never below 1.
                sp.setHealth(Math.max(1f, sp.getMaxHealth() * 0.25f));
                // Effects are cleared before resistance and regeneration are added, so the new
                // effects are kept.
                sp.removeAllEffects();
                sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 2));
                sp.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
                d.undyingReadyAt = now + (long) (undying * 20);
                sp.serverLevel().sendParticles(net.minecraft.core.particles.ParticleTypes.TOTEM_OF_UNDYING,
                        sp.getX(), sp.getY() + 1, sp.getZ(), 40, 0.5, 0.8, 0.5, 0.3);
                sp.level().playSound(null, sp.blockPosition(), net.minecraft.sounds.SoundEvents.TOTEM_USE,
                        net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.3f);
                sp.displayClientMessage(net.minecraft.network.chat.Component.translatable("tensura_classes.msg.undying"), true);
                // A saved player gives the attacker no kill reward.
                return;
            }
        }
        if (event.isCanceled()) return;
        ServerPlayer killer = attacker(event.getSource());
        // Kills by non-players and self-kills grant nothing.
        if (killer == null || killer == entity) return;
        PlayerClassData d = ClassLogic.data(killer);
        if (!d.hasClass()) return;

        double heal = d.perk("kill_heal");
        if (heal > 0) killer.heal((float) (killer.getMaxHealth() * heal));
        restoreEnergy(killer, d.perk("kill_magicule"), d.perk("kill_aura"));
        // The killer's mark on the dead entity is no longer needed.
        d.marks.remove(entity.getUUID());

        double ep;
        try {
            var es = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(entity);
            // EP comes from the entity's storage when it has one; with no storage, or when the
            // lookup throws, max health × 10 is used, so a 20-health mob counts as 200 EP.
            ep = es != null ? es.getEP() : entity.getMaxHealth() * 10;
        } catch (Throwable t) {
            ep = entity.getMaxHealth() * 10;
        }
        // XP grows with the square root of EP, with a floor of 1 and a ceiling of KILL_XP_CAP: a
        // scale of 2 with 400 EP gives 2 × 20 = 40. The boss and player adjustments come after the
        // cap, so a boss can give more than the cap.
        double xp = Math.min(Config.KILL_XP_CAP.get(), Math.max(1, Config.KILL_XP_SCALE.get() * Math.sqrt(Math.max(0, ep))));
        if (ClassSkill.matches(entity, "boss")) xp = xp * 2 + 500;
        // Player kills give a quarter, applied after any boss bonus.
        if (entity instanceof Player) xp *= 0.25;
        ClassLogic.addXp(killer, xp);
    }

    private static void restoreEnergy(ServerPlayer sp, double magicule, double aura) {
        // Restores fractions of maximum magicule and aura, capped at the maximum: 0.1 on a 1000
        // maximum adds 100. Any exception in the storage calls is swallowed and that restore is
        // skipped.
        if (magicule <= 0 && aura <= 0) return;
        try {
            var es = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(sp);
            if (magicule > 0)
                es.setMagicule(Math.min(io.github.manasmods.tensura.util.EnergyHelper.getMaxMagicule(sp), es.getMagicule() + io.github.manasmods.tensura.util.EnergyHelper.getMaxMagicule(sp) * magicule));
            if (aura > 0)
                es.setAura(Math.min(io.github.manasmods.tensura.util.EnergyHelper.getMaxAura(sp), es.getAura() + io.github.manasmods.tensura.util.EnergyHelper.getMaxAura(sp) * aura));
            // Called once after both setters, so both changes are flagged together.
            es.markDirty();
        } catch (Throwable ignored) {}
    }

    // ---- Ticking: passive regen, effect perks, level-up checks --------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The rest runs only on every 20th tick, once per second; the 600- and 100-tick checks
        // below are multiples of 20, so they fall on the same ticks.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.tickCount % 20 != 0) return;
        PlayerClassData d = ClassLogic.data(player);
        // Affinity and bridge updates run even for classless players; a failure is logged at debug
        // level so the rest of the tick still runs.
        try {
            Affinity.ensureAffinity(player);
            IronsBridge.bridge(player);
            if (player.tickCount % 600 == 0) IronsBridge.syncCodex(player);
        } catch (Throwable t) {
            SelteRel.LOGGER.debug("v2 bridge tick failed", t);
        }
        if (!d.hasClass()) return;
        long now = player.level().getGameTime();
        // Expired timed perks and marks are pruned by the game-time expiry in index 1.
        d.timedPerks.entrySet().removeIf(e -> e.getValue()[1] < now);
        d.marks.entrySet().removeIf(e -> e.getValue()[1] < now);

        double regen = d.perk("regen");
        if (regen > 0 && player.getHealth() < player.getMaxHealth()) {
            // Because this runs once a second, dividing by 5 heals regen × max health every 5
            // seconds: regen 0.05 with 20 max health heals 0.2 each second.
            player.heal((float) (player.getMaxHealth() * regen / 5));
        }
        // Effect perks are refreshed every 100 ticks with durations of 260 and 140 ticks, longer
        // than that interval, so they stay on without gaps.
        if (player.tickCount % 100 == 0) {
            for (var e : d.perkCache.entrySet()) {
                String id = e.getKey();
                if (id.startsWith("effect:")) {
                    // For effect: ids the perk value is the effect level, so level 1 gives
                    // amplifier 0; the instance is ambient with particles hidden and its icon
                    // shown.
                    effect(id.substring(7)).ifPresent(h -> player.addEffect(new MobEffectInstance(h, 260, (int) (e.getValue() - 1), true, false, true)));
                } else if (id.startsWith("aura:")) {
                    Optional<Holder.Reference<MobEffect>> ref = effect(id.substring(5));
                    if (ref.isEmpty()) continue;
                    // The amplifier is clamped at 0. The 8-block search box is built around the
                    // holder's bounding box, so the holder receives the aura too.
                    int amp = (int) Math.max(0, e.getValue() - 1);
                    for (Player near : player.level().getEntitiesOfClass(Player.class, player.getBoundingBox().inflate(8))) {
                        near.addEffect(new MobEffectInstance(ref.get(), 140, amp, true, false, true));
                    }
                }
            }
            // Level-up is checked on the same 100-tick cadence.
            ClassLogic.tryLevelUp(player, d, false);
        }
    }

    private static Optional<Holder.Reference<MobEffect>> effect(String id) {
        // ResourceLocation.parse throws on a malformed id, and that becomes an empty result.
        try { return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(id)); }
        catch (Exception e) { return Optional.empty(); }
    }

    // ---- Summons: drop persisted summons when they are loaded again ---------

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (event.loadedFromDisk()) {
            // Entities flagged as summons are refused when loaded back from disk, so they do not
            // return after a chunk or world reload; newly spawned summons are let through.
            if (event.getEntity().getPersistentData().getBoolean("tensura_classes_summon"))
                event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Class data is recomputed before syncing, so the client gets the updated values.
            ClassLogic.recompute(sp);
            ClassLogic.sync(sp);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            ClassLogic.recompute(sp);
            ClassLogic.sync(sp);
        }
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // A dimension change only resyncs; nothing is recomputed.
        if (event.getEntity() instanceof ServerPlayer sp) ClassLogic.sync(sp);
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // The new player entity starts with the undying cooldown ready.
        if (event.getEntity() instanceof ServerPlayer sp) ClassLogic.data(sp).undyingReadyAt = 0;
    }
}
