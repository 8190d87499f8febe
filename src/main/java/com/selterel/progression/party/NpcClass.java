/*
 * Stores a class, level, XP, element and party link in a living entity's persistent data and turns
 * them into combat power. assign writes the tag and calls apply, which replaces fixed-id attribute
 * modifiers scaled by role and level and raises the entity's base EP. gainXp advances the level
 * and re-applies. tickAbilities, given a mob and its party list, uses a cooldown in the same tag
 * to take at most one action per call: heal an ally, fire an elemental bolt, or buff itself in
 * melee.
 */
package com.selterel.progression.party;

import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Class identities for NPCs. An NPC with no tag is left untouched.
 *
 * Storage: entity.getPersistentData() → "tc_npc" { class, level, xp, element, team, owner }.
 * Application: class-scaled HP / attack / armor / speed attribute modifiers and an EP
 * reserve, plus a periodic ability tick.
 */
public final class NpcClass {
    private NpcClass() {}

    public static final String KEY = "tc_npc";
    public static final int MAX_LEVEL = 20;
    public static final List<String> ELEMENTS = List.of(
        "FLAME", "WATER", "WIND", "EARTH", "DARKNESS", "LIGHT", "SPACE");

    public enum Role { MARTIAL, CASTER, HEALER, HYBRID, SKIRMISHER }

    /**
     * Attaches an empty compound when absent so that writes through the returned tag persist; read
     * helpers such as level and element call it too, so a plain read creates the empty tag, which
     * has still treats as classless.
     */
    public static CompoundTag tag(LivingEntity entity) {
        CompoundTag persistent = entity.getPersistentData();
        if (!persistent.contains(KEY)) persistent.put(KEY, new CompoundTag());
        return persistent.getCompound(KEY);
    }

    /**
     * Requires a non-empty class string, so an empty or partial tag counts as no class.
     */
    public static boolean has(LivingEntity entity) {
        return entity.getPersistentData().contains(KEY) && !entity.getPersistentData().getCompound(KEY).getString("class").isEmpty();
    }

    public static String classId(LivingEntity entity) {
        return has(entity) ? tag(entity).getString("class") : "";
    }

    /**
     * A missing level reads as 0 and is lifted to 1.
     */
    public static int level(LivingEntity entity) { return Math.max(1, tag(entity).getInt("level")); }

    public static String element(LivingEntity entity) {
        String element = tag(entity).getString("element");
        return element.isEmpty() ? "FLAME" : element;
    }

    /** The party team id stored on this NPC, or null. */
    public static UUID team(LivingEntity entity) {
        CompoundTag t = tag(entity);
        return t.hasUUID("team") ? t.getUUID("team") : null;
    }

    public static UUID owner(LivingEntity entity) {
        CompoundTag t = tag(entity);
        return t.hasUUID("owner") ? t.getUUID("owner") : null;
    }

    /**
     * A null argument removes that key rather than storing anything.
     */
    public static void setParty(LivingEntity entity, UUID team, UUID owner) {
        CompoundTag t = tag(entity);
        if (team == null) t.remove("team"); else t.putUUID("team", team);
        if (owner == null) t.remove("owner"); else t.putUUID("owner", owner);
    }

    /** The class name, colored; the raw id when the class is unknown. */
    public static Component className(String id) {
        ClassDefs.RpgClass rc = ClassDefs.get(id);
        return rc == null
            ? Component.literal(id)
            : Component.literal(rc.name).withColor(rc.colorInt());
    }

    /**
     * Null, unknown and unlisted ids all fall to MARTIAL.
     */
    public static Role role(String id) {
        return switch (id == null ? "" : id) {
            case "wizard", "sorcerer", "warlock" -> Role.CASTER;
            case "cleric", "druid", "bard" -> Role.HEALER;
            case "paladin", "magus", "illrigger", "blood_hunter" -> Role.HYBRID;
            case "rogue", "ranger", "monk", "gunslinger" -> Role.SKIRMISHER;
            default -> Role.MARTIAL;
        };
    }

    /**
     * Falls back to 8 when the class is unknown or its hit die is not positive.
     */
    public static int hitDie(String id) {
        ClassDefs.RpgClass rc = ClassDefs.get(id);
        return rc != null && rc.hit_die > 0 ? rc.hit_die : 8;
    }

    // minimum EP reserve per level (index = level, clamped to 1..20)
    private static final double[] EP_CURVE = {0, 300, 600, 1_000, 2_500, 5_000, 8_000, 12_000,
            18_000, 25_000, 40_000, 60_000, 80_000, 110_000, 150_000, 200_000, 300_000, 400_000,
            600_000, 800_000, 1_000_000};
    /**
     * Clamps to 1..20, so index 0 is never read: level 0 gives 300 and level 25 gives 1,000,000.
     */
    public static double epFor(int level) {
        return EP_CURVE[Math.max(1, Math.min(MAX_LEVEL, level))];
    }

    // --- attributes ---

    public static void assign(LivingEntity entity, String classId, int level, String element) {
        // Level is clamped to 1..20, a null element keeps any element already stored, and existing
        // XP is kept; apply runs last so the modifiers match the new values.
        CompoundTag t = tag(entity);
        t.putString("class", classId);
        t.putInt("level", Math.max(1, Math.min(MAX_LEVEL, level)));
        if (element != null) t.putString("element", element);
        if (!t.contains("xp")) t.putDouble("xp", 0d);
        apply(entity);
    }

    /** Recompute the class-scaled attribute modifiers from role + level. Idempotent:
     *  modifiers keep fixed ids and are replaced on re-apply (level-up re-applies). */
    public static void apply(LivingEntity entity) {
        // Entities without a class keep whatever modifiers they already have; nothing is removed.
        if (!has(entity)) return;
        String classId = classId(entity);
        int level = level(entity);
        Role role = role(classId);

        // Example: hit die 10 at level 5 gives 10 × 5 × 0.9 = 45 extra max health.
        double hpBonus  = hitDie(classId) * (double) level * 0.9;
        // martials get the most damage per level, hybrids/skirmishers less, the rest least
        double dmgBonus = level * switch (role) {
            case MARTIAL -> 0.55;
            case HYBRID, SKIRMISHER -> 0.45;
            default -> 0.20;
        };
        // Level 10 gives 5 armor for martials and hybrids, 2.5 for skirmishers and 1.5 for the
        // rest.
        double armorBonus = level * (role == Role.MARTIAL || role == Role.HYBRID ? 0.5
            : role == Role.SKIRMISHER ? 0.25 : 0.15);
        // At level 20 a skirmisher gains 0.08 movement speed and every other role 0.03.
        double speedBonus = role == Role.SKIRMISHER ? 0.004 * level : 0.0015 * level;

        mod(entity, Attributes.MAX_HEALTH, "npc_class_hp", hpBonus);
        mod(entity, Attributes.ATTACK_DAMAGE, "npc_class_dmg", dmgBonus);
        mod(entity, Attributes.ARMOR, "npc_class_armor", armorBonus);
        mod(entity, Attributes.MOVEMENT_SPEED, "npc_class_speed", speedBonus);

        try {   // raise the base EP reserve to at least the level's value
            double reserve = epFor(level);
            // Only raises the base EP, never lowers it; any throwable from the energy helper is
            // swallowed, so the modifiers already applied stay in place.
            if (EnergyHelper.getBaseMaxEP(entity) < reserve) EnergyHelper.setBaseMaxEP(entity, reserve);
        } catch (Throwable ignored) {}

        // Needed because assigning a lower level can shrink max health below the current health.
        if (entity.getHealth() > entity.getMaxHealth()) entity.setHealth(entity.getMaxHealth());
    }

    /**
     * Each modifier id is fixed per name, so removing it first makes re-apply replace rather than
     * stack; a zero amount leaves no modifier, and an entity lacking the attribute is skipped.
     */
    private static void mod(LivingEntity entity, Holder<Attribute> attr, String name, double amount) {
        AttributeInstance instance = entity.getAttribute(attr);
        if (instance == null) return;
        var id = ResourceLocation.fromNamespaceAndPath("tensura_classes", name);
        instance.removeModifier(id);
        if (amount != 0) instance.addPermanentModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    // --- XP ---

    /** Adds XP to a classed NPC. Returns true on level-up. */
    public static boolean gainXp(LivingEntity entity, double amount) {
        if (!has(entity)) return false;
        CompoundTag t = tag(entity);
        int level = level(entity);
        // At the level cap the added XP is discarded rather than stored.
        if (level >= MAX_LEVEL) return false;
        double xp = t.getDouble("xp") + amount;
        int needed = PlayerClassData.xpForLevel(level);
        // Fallback when the player XP table gives nothing: 100 × level.
        if (needed <= 0) needed = 100 * level;
        // NPCs need 60% of the player requirement, rounded up: 300 needed gives 180, so 150 stored
        // plus 50 gained levels up with 20 carried over.
        int threshold = (int) Math.ceil(needed * 0.6);
        // At most one level per call; any surplus beyond the next threshold waits for a later
        // gain.
        if (xp >= threshold) {
            t.putInt("level", level + 1);
            t.putDouble("xp", xp - threshold);
            apply(entity);
            // Runs after apply so the heal fills the new, larger max health.
            entity.heal(entity.getMaxHealth());
            if (entity.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, entity.getX(), entity.getY() + 1, entity.getZ(),
                    30, 0.4, 0.8, 0.4, 0.2);
                sl.playSound(null, entity.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.NEUTRAL, 0.7f, 1.2f);
            }
            return true;
        }
        t.putDouble("xp", xp);
        return false;
    }

    // --- combat brain: the periodic ability tick ---

    private static final String CD = "cd";   // game time before which no ability is used

    /**
     * A successful action sets the cooldown and returns, while a call that does nothing sets none,
     * so the mob tries again on the next call.
     */
    public static void tickAbilities(Mob mob, List<LivingEntity> party) {
        if (!has(mob) || !(mob.level() instanceof ServerLevel level)) return;
        CompoundTag t = tag(mob);
        long now = level.getGameTime();
        // The cooldown holds an absolute game time; a missing value reads as 0, so a fresh NPC may
        // act at once.
        if (now < t.getLong(CD)) return;

        Role role = role(classId(mob));
        int lv = level(mob);
        LivingEntity target = mob.getTarget();

        // 1. healers/hybrids patch up the most endangered ally
        if (role == Role.HEALER || role == Role.HYBRID) {
            LivingEntity hurt = null;
            for (LivingEntity ally : party) {
                // Skips dead allies and any at or above 60% health.
                if (!ally.isAlive() || ally.getHealth() >= ally.getMaxHealth() * 0.6f) continue;
                // Within 16 blocks (squared 256), the ally with the lowest health fraction wins.
                if (ally.distanceToSqr(mob) < 16 * 16
                    && (hurt == null || ally.getHealth() / ally.getMaxHealth() < hurt.getHealth() / hurt.getMaxHealth())) hurt = ally;
            }
            if (hurt != null) {
                // At level 10 a healer restores 16 health and a hybrid 10.
                hurt.heal(4.0f + lv * (role == Role.HEALER ? 1.2f : 0.6f));
                level.sendParticles(ParticleTypes.HEART, hurt.getX(), hurt.getY() + hurt.getBbHeight(),
                    hurt.getZ(), 6, 0.3, 0.3, 0.3, 0.01);
                level.playSound(null, hurt.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1f, 1.4f);
                mob.swing(InteractionHand.MAIN_HAND);
                t.putLong(CD, now + (role == Role.HEALER ? 60 : 120));
                return;
            }
        }

        // Healing needs no target; every later step needs a living one.
        if (target == null || !target.isAlive()) return;
        double dist = mob.distanceTo(target);

        // 2. ranged bolts for casters/healers/hybrids and gunslingers
        boolean ranged = role == Role.CASTER || role == Role.HEALER || role == Role.HYBRID
            || (role == Role.SKIRMISHER && "gunslinger".equals(classId(mob)));
        // Outside the 2.5..20 window or without sight, a ranged class falls through to the melee
        // step, which acts only for martial and skirmisher roles, so a close gunslinger gets the
        // speed buff while other ranged classes do nothing this call.
        if (ranged && dist > 2.5 && dist < 20 && mob.hasLineOfSight(target)) {
            bolt(level, mob, target, lv, role);
            t.putLong(CD, now + (role == Role.CASTER ? 30 : 50));
            return;
        }

        // 3. melee last: martials get strength, skirmishers speed, when close to the target
        if (dist < 4 && (role == Role.MARTIAL || role == Role.SKIRMISHER)) {
            // Amplifier is lv / 8 capped at 2: levels 1–7 give 0, 8–15 give 1, 16–20 give 2; the
            // effect lasts 80 ticks against a 200-tick cooldown.
            mob.addEffect(new MobEffectInstance(role == Role.MARTIAL ? MobEffects.DAMAGE_BOOST
                : MobEffects.MOVEMENT_SPEED, 80, Math.min(2, lv / 8)));
            t.putLong(CD, now + 200);
        }
    }

    /** Particle line along the eye→target ray, then magic (or projectile, for bullets) damage. */
    private static void bolt(ServerLevel level, Mob mob, LivingEntity target, int lv, Role role) {
        // Gunslingers always fire BULLET, ignoring the stored element.
        String element = "gunslinger".equals(classId(mob)) ? "BULLET" : element(mob);
        SimpleParticleType particle = switch (element) {
            case "FLAME" -> ParticleTypes.FLAME;
            case "WATER" -> ParticleTypes.SNOWFLAKE;
            case "WIND" -> ParticleTypes.CLOUD;
            case "EARTH" -> ParticleTypes.CRIT;
            case "DARKNESS" -> ParticleTypes.SQUID_INK;
            case "LIGHT" -> ParticleTypes.END_ROD;
            case "SPACE" -> ParticleTypes.PORTAL;
            default -> ParticleTypes.SMOKE;   // BULLET and anything unknown
        };
        Vec3 from = mob.getEyePosition();
        Vec3 to = target.position().add(0, target.getBbHeight() * 0.6, 0);
        Vec3 step = to.subtract(from);
        // Three points per block with at least four steps: a 10-block ray gives 30 steps, so 31
        // particles including both ends.
        int steps = (int) Math.max(4, step.length() * 3);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(step.scale((double) i / steps));
            level.sendParticles(particle, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
        // At level 10 this deals 15 for a caster and 9 for any other ranged role.
        float dmg = role == Role.CASTER ? 4.0f + lv * 1.1f : 3.0f + lv * 0.6f;
        target.hurt(element.equals("BULLET")
            ? level.damageSources().mobProjectile(mob, mob)
            : level.damageSources().indirectMagic(mob, mob), dmg);
        // Only flame, water and darkness add a side effect; the other elements deal damage alone.
        if (element.equals("FLAME")) target.igniteForSeconds(3);
        if (element.equals("WATER")) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
        if (element.equals("DARKNESS")) target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0));
        level.playSound(null, mob.blockPosition(),
            element.equals("BULLET") ? SoundEvents.GENERIC_EXPLODE.value() : SoundEvents.EVOKER_CAST_SPELL,
            SoundSource.HOSTILE, element.equals("BULLET") ? 0.4f : 0.8f, element.equals("BULLET") ? 1.8f : 1.2f);
        mob.swing(InteractionHand.MAIN_HAND);
    }

    public static String randomElement(RandomSource rng) {
        // Uniform over the seven elements.
        return ELEMENTS.get(rng.nextInt(ELEMENTS.size()));
    }

    public static MutableComponent elementName(String element) {
        // Locale.ROOT keeps the lowercase key the same in every locale: FLAME gives
        // tensura_classes.element.flame.
        return Component.translatable("tensura_classes.element." + element.toLowerCase(Locale.ROOT));
    }
}
