/*
 * Defines the mod's settings as one NeoForge config spec, built in a static initializer. Every
 * value handle is assigned once, under one of three sections: progression, difficulty and
 * integration. SPEC is built only after all of them, so each handle is bound to that spec. The
 * handles hold their declared defaults until the config file is loaded and are clamped to their
 * ranges.
 */
package com.selterel;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    /**
     * Built last in the static block and registered as a COMMON config by the mod constructor.
     */
    public static final ModConfigSpec SPEC;

    // Progression
    public static final ModConfigSpec.DoubleValue XP_MULTIPLIER;
    /**
     * Default true; the trial levels it gates are listed in the config comment below.
     */
    public static final ModConfigSpec.BooleanValue LEVEL_GATES;
    /** Class XP per kill = KILL_XP_SCALE * sqrt(victim EP), capped at KILL_XP_CAP. */
    public static final ModConfigSpec.DoubleValue KILL_XP_SCALE;
    /**
     * Range 1 to 1,000,000, default 2500. With the default scale of 4, a victim with 1,000,000 EP
     * gives 4 × 1000 = 4000, which is capped to 2500.
     */
    public static final ModConfigSpec.IntValue KILL_XP_CAP;
    /**
     * Default false, so non-operators need a Class Reset Scroll.
     */
    public static final ModConfigSpec.BooleanValue ALLOW_FREE_RESET;

    // Difficulty
    public static final ModConfigSpec.BooleanValue HARD_MODE;
    /**
     * The difficulty multipliers below have a lower bound of 1.0, so a config value can never make
     * mobs weaker than vanilla.
     */
    public static final ModConfigSpec.DoubleValue MOB_HEALTH;
    public static final ModConfigSpec.DoubleValue MOB_DAMAGE;
    public static final ModConfigSpec.DoubleValue MOB_ENERGY;
    /**
     * Minimum 0.1 rather than 0, so requirements can be lowered but never removed.
     */
    public static final ModConfigSpec.DoubleValue EP_REQUIREMENT;
    /**
     * Range starts at 0.0, so EP gain from kills can be switched off entirely.
     */
    public static final ModConfigSpec.DoubleValue EP_GAIN;
    /** Extra seconds of skill cooldown removed per second, for mobs. */
    public static final ModConfigSpec.IntValue MOB_COOLDOWN_SPEED;
    /** Strong mobs receive Tensura skills based on their EP. */
    public static final ModConfigSpec.BooleanValue MOB_SKILLS;

    // Integration
    public static final ModConfigSpec.BooleanValue IAF_DRAGONS;
    /**
     * Default true; it limits spellcasting classes to elements unlocked through affinity plus
     * subclass.
     */
    public static final ModConfigSpec.BooleanValue AFFINITY_LOCK;

    static {
        // Each define lands under whichever section was most recently pushed and not yet popped,
        // so the order of push, define and pop sets the keys' paths.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Keys defined until the matching pop become progression.xpMultiplier and so on.
        b.push("progression");
        XP_MULTIPLIER = b
                .comment("Global multiplier for all class XP gained.")
                .defineInRange("xpMultiplier", 1.0, 0.0, 100.0);
        KILL_XP_SCALE = b
                .comment("Class XP per kill = scale * sqrt(victim EP).")
                .defineInRange("killXpScale", 4.0, 0.0, 1000.0);
        KILL_XP_CAP = b
                .comment("Maximum class XP from a single (non-boss) kill.")
                .defineInRange("killXpCap", 2500, 1, 1_000_000);
        LEVEL_GATES = b
                .comment("Require Tensura trials (EP, boss kills, Named, item offerings, mastery) "
                        + "at levels 3/5/9/11/15/17/20.")
                .define("levelGates", true);
        ALLOW_FREE_RESET = b
                .comment("Allow /rpgclass reset for non-operators (otherwise a Class Reset Scroll is needed).")
                .define("allowFreeReset", false);
        // Each push needs a matching pop; otherwise the next section would nest inside this one.
        b.pop();

        b.push("difficulty");
        HARD_MODE = b
                .comment("Master switch for the Hard difficulty changes below.")
                .define("hardMode", true);
        MOB_HEALTH = b
                .comment("Hostile mob max health multiplier.")
                .defineInRange("mobHealthMultiplier", 2.5, 1.0, 50.0);
        MOB_DAMAGE = b
                .comment("Hostile mob attack damage multiplier.")
                .defineInRange("mobDamageMultiplier", 2.0, 1.0, 50.0);
        MOB_ENERGY = b
                .comment("Mob max magicule/aura multiplier, so they can use their skills more often.")
                .defineInRange("mobEnergyMultiplier", 2.0, 1.0, 50.0);
        // Zero adds no extra speed; the default 1 removes two seconds of cooldown each second.
        MOB_COOLDOWN_SPEED = b
                .comment("Extra seconds of skill cooldown removed per second for mobs (1 = cooldowns twice as fast).")
                .defineInRange("mobCooldownSpeed", 1, 0, 10);
        MOB_SKILLS = b
                .comment("Strong mobs gain extra Tensura skills based on their EP.")
                .define("mobSkillsByEP", true);
        // The default 2.0 doubles every EP requirement for race evolutions and class trials.
        EP_REQUIREMENT = b
                .comment("Multiplier on every Tensura EP requirement "
                        + "(race evolutions and class trials).")
                .defineInRange("epRequirementMultiplier", 2.0, 0.1, 100.0);
        EP_GAIN = b
                .comment("Multiplier on EP gained from kills.")
                .defineInRange("epGainMultiplier", 0.75, 0.0, 100.0);
        b.pop();

        b.push("integration");
        AFFINITY_LOCK = b
                .comment("Spellcasting classes may only use magic of elements they have unlocked "
                        + "(affinity + subclass).")
                .define("affinityLock", true);
        IAF_DRAGONS = b
                .comment("Ice and Fire creatures gain Tensura EP, naming, dragon races and dragon skills.")
                .define("iceAndFireDragons", true);
        b.pop();

        // Every handle above must be defined before this call, since build freezes the spec.
        SPEC = b.build();
    }

    /**
     * Private so the holder class is never instantiated.
     */
    private Config() {
    }
}
