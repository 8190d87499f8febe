/*
 * Tests how class levels track base EP along the player's race line, from the lock that holds EP
 * below an unmet level gate and the half-level setback on a boss death to skill points, the stat
 * budget, INT and WIS scaling and soul-driven evolution. Most tests run textual commands through
 * TestGame.run, advance time with "tick" so the server-side recalculation happens, and compare
 * printed lines against messages built with the same translation keys. The later rules section
 * calls RaceLine, ProgressionRules and AttributeTable directly to pin thresholds, skill point
 * totals and budgets. ProgressionRules.get() is shared state, so the one test that changes a rule
 * restores it in a finally block.
 */
package com.selterel;

import static com.selterel.ProgressionTest.data;
import static com.selterel.ProgressionTest.send;
import static com.selterel.ProgressionTest.sp;
import static com.selterel.StartTest.msg;
import static com.selterel.TestGame.game;
import static com.selterel.TestGame.run;
import static org.junit.jupiter.api.Assertions.*;

import com.github.hvnbael.trnightmare.capability.ISoulData;
import com.github.hvnbael.trnightmare.capability.SoulType;
import com.japaeditor.tensuraevolution.core.ProgressionData;
import com.japaeditor.tensuraevolution.core.ReleaseConfig;
import com.japaeditor.tensuraevolution.core.StatusData;
import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;
import com.selterel.progression.level.ClassLevels;
import com.selterel.progression.level.ProgressionRules;
import com.selterel.progression.level.RaceLine;
import com.selterel.progression.rpg.AttributeTable;
import com.specs.irons_spellbooks.unlock.SpellUnlockAttachments;
import com.specs.irons_spellbooks.unlock.SpellUnlockData;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.redspace.ironsspellbooks.api.magic.MagicData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Class levels from base EP along the race line, boss setbacks, skill points, the stat budget, magic scaling, elemental evolution. */
class EpLevelsTest {
    /**
     * Renders a tensura_classes translation with its arguments, with the "[chat] " prefix the
     * harness puts on chat output.
     */
    static String chat(String key, Object... args) {
        return "[chat] " + Component.translatable("tensura_classes." + key, args).getString();
    }

    /**
     * The requirement line for one stat, e.g. stat("strength", 1, 4) for Strength 1 of 4.
     */
    static String stat(String stat, long cur, long need) {
        return Component.translatable("tensura_classes.req.rpg_stat", Component.translatable("tensura_classes.rpg." + stat), cur, need).getString();
    }

    static double ep() {
        // Base maximum EP, the value class levels follow, not the current energy.
        return EnergyHelper.getBaseMaxEP(sp());
    }

    static double mod(Holder<Attribute> attribute, String id) {
        AttributeModifier m = sp().getAttribute(attribute).getModifier(ResourceLocation.fromNamespaceAndPath("tensura_classes", id));
        // A missing modifier reads as 0, the same as a zero amount.
        return m == null ? 0 : m.amount();
    }

    /** Runs lines and returns the server log they wrote (slf4j-simple writes to System.err). */
    static String log(String... lines) {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            run(lines);
        } finally {
            // Put back in finally so later output still reaches the real stderr if a command
            // throws.
            System.setErr(err);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** A dragonewt fighter with 3 Strength put in and base EP 20k: class level 3. */
    static List<String> level3Fighter() {
        // Dragonewt's line starts at 5000 EP, so adding 15000 gives the 20k base EP of the
        // comment; the ticks let the level be recalculated.
        List<String> out = run("race dragonewt", "/rpgclass admin set Dev fighter", "tick 40", "stat STRENGTH 3", "ep 15000", "tick 80");
        assertEquals(3, data().level, out::toString);
        return out;
    }

    /** Dies to a summoned wither and respawns; returns what was printed. */
    static List<String> bossDeath() {
        Entity wither = game().summon("minecraft:wither", new Vec3(10, 64, 0));
        // The wither's UUID is given as the source of the damage, so the death counts as a boss
        // death.
        return run("hurt 1000 " + wither.getUUID(), "tick 1");
    }

    @BeforeEach
    void fresh() {
        TestGame.reset();
    }

    @Test
    void classLevelFollowsBaseEpUpToTheFirstUnmetGate() {
        // The admin level 4 is replaced by level 1 once the level follows dragonewt's starting
        // base EP.
        List<String> out = run("race dragonewt", "/rpgclass admin set Dev fighter", "/rpgclass admin level Dev 4", "tick 40");
        assertTrue(out.contains(chat("level.recalculated", "Fighter", 1)), out::toString);
        run("tick 2400"); // the lock notice shows at most once per 2400 ticks of game time
        // Adding 45000 EP earns level 2, but the level 3 gate stops further levels and the lock
        // notice shows.
        out = run("ep 45000", "tick 40");
        assertTrue(out.containsAll(List.of(msg("level_up", "Fighter", 2), chat("level.ep_locked", 3))), out::toString);
        assertFalse(out.stream().anyMatch(l -> l.contains("follows your EP")), "recalculated once only");
        assertEquals(2, data().level, "the level-3 trial wants Strength 4");
        double lo = ClassLevels.thresholdFor(sp(), 2), hi = ClassLevels.thresholdFor(sp(), 3);
        // Extra EP is cut to one below the level 3 threshold.
        assertEquals(hi - 1, ep(), 1e-3, "base EP held below the next level");
        // XP shows progress between the two thresholds: the fraction of the way times the XP the
        // level needs.
        assertEquals((ep() - lo) / (hi - lo) * PlayerClassData.xpForLevel(2), data().xp, 1e-6);
        double xp = data().xp;
        // While levels follow EP, admin XP prints nothing and changes neither level nor XP.
        assertTrue(run("/rpgclass admin xp Dev 5000").isEmpty());
        assertEquals(2, data().level);
        assertEquals(xp, data().xp, 1e-9);
        assertTrue(run("status").get(0).startsWith("Status Lv 2  EP " + Math.round(ep()) + " / " + Math.round(hi) + "  "), "TE's status shows the class level");
        // Once the Strength trial is met, 20000 more EP gives levels 3 and 4 in one recalculation.
        out = run("stat STRENGTH 3", "ep 20000", "tick 80");
        assertTrue(out.containsAll(List.of(msg("level_up", "Fighter", 3), msg("level_up", "Fighter", 4))), out::toString);
        assertEquals(4, data().level, "EP short of level 5");
    }

    @Test
    void bossDeathCostsALevelAndEnvironmentalDeathsGiveNoEp() {
        level3Fighter();
        send("unlock_node", "fighter_plate");
        // A killed chomper must be recorded in the bestiary asserted below.
        game().kill(game().summon("aoa3:chomper", null));
        List<String> out = bossDeath();
        // The boss death takes level 3 back to 2 and removes the node unlocked at level 3.
        assertTrue(out.containsAll(List.of(chat("level.nodes_lost", "Plate Drill"), chat("level.boss_setback", "Fighter", 2))), out::toString);
        assertEquals(2, data().level);
        assertFalse(data().unlocked.contains("fighter_plate"));
        double lo = ClassLevels.thresholdFor(sp(), 2), hi = ClassLevels.thresholdFor(sp(), 3);
        // Base EP is set half a level-2 span below one under the level 3 threshold.
        assertEquals(hi - 1 - (hi - lo) * 0.5, ep(), 1e-3, "base EP back to the middle of level 2");
        assertTrue(sp().getPersistentData().getCompound("tc_prog").getBoolean("ep_levels_v1"));
        assertTrue(sp().getPersistentData().getCompound("tc_bestiary").contains("aoa3:chomper"));

        // a parrot the player hit dies to lightning: no killer, so Tensura gives its last attacker nothing
        Entity parrot = game().summon("minecraft:parrot", new Vec3(10, 64, 20));
        double before = ep();
        run("attack " + parrot.getUUID());
        // Up to five bolts, 21 ticks apart, until the parrot is dead.
        for (int i = 0; i < 5 && parrot.isAlive(); i++) {
            game().summon("minecraft:lightning_bolt", new Vec3(10, 64, 20));
            run("tick 21");
        }
        assertFalse(parrot.isAlive());
        assertEquals(before, ep(), 1e-9);
        // A bare EP increase from a command has no known source and is logged as unexplained.
        assertTrue(log("ep 100", "tick 40").contains("Unexplained base EP gain for Dev"));
    }

    @Test
    void skillPointsFollowClassLevels() {
        assertEquals(0, ReleaseConfig.SP_PER_LEVEL.get(), "TE's own SP per level is off");
        assertEquals(0, ReleaseConfig.SP_PER_MILESTONE.get());
        List<String> out = level3Fighter();
        // Levels 2 and 3 each pay 2 skill points, 4 in all, and the setback takes back level 3's
        // 2.
        assertEquals(2, Collections.frequency(out, chat("level.sp", 2)), out::toString);
        assertEquals(4, ProgressionData.getSkillPoints(sp()));
        bossDeath();
        assertTrue(run("tick 40").contains(chat("level.sp_lost", 2)));
        assertEquals(2, ProgressionData.getSkillPoints(sp()));
    }

    @Test
    void budgetGrowthStatRequirementsAndAuraBonus() {
        // Five Strength is more than level 1's budget of 3; after the rebalance Strength holds
        // nothing and all 3 points are free.
        List<String> out = run("race dragonewt", "/rpgclass admin set Dev fighter", "tick 21", "stat STRENGTH 5", "tick 40");
        assertTrue(out.containsAll(List.of(chat("rpg.points", 3), chat("rpg.rebalanced", 5, 3))), out::toString);
        assertEquals(0, StatusData.allocations(sp())[0]);
        assertEquals(3, StatusData.points(sp()));
        out = run("ep 10000", "tick 40", "status");
        assertTrue(out.contains(chat("rpg.points", 3)) && out.contains("  STRENGTH 1 (allocated 0)"), out::toString);

        run("key key.tensura_classes.open");
        // The screen reads stats synced from the server, so the level 3 trial shows Strength 1 of
        // 4.
        assertTrue(ScreenTest.texts().contains("✘ " + stat("strength", 1, 4)), "the level-3 trial, from the synced stats");
        Map<String, List<String>> p = ScreenTest.panels();
        assertTrue(p.get("Battle Master").contains("✘ " + stat("dexterity", 0, 3)), p.get("Battle Master")::toString);
        assertTrue(p.get("Indomitable").containsAll(List.of("✘ " + stat("strength", 1, 55), "✘ " + stat("constitution", 0, 28))));
        run("close");

        send("unlock_node", "fighter_cleave");
        LivingEntity first = (LivingEntity) game().summon("minecraft:zombie", null);
        // Damage from a cleave at Strength 1, the baseline for the next cast.
        run("skill cleave");
        double plain = first.getMaxHealth() - first.getHealth();
        run("stat STRENGTH 3", "tick 130");
        LivingEntity second = (LivingEntity) game().summon("minecraft:zombie", null);
        run("skill cleave");
        // Dividing by 1.01 removes the Strength 1 bonus and multiplying by 1.04 adds the Strength
        // 4 one.
        assertEquals(plain / 1.01 * 1.04, second.getMaxHealth() - second.getHealth(), 1e-4, "aura damage +1% per Strength (1, then 4)");
    }

    @Test
    void intAndWisScaleMagicSoulSkillsAndCodex() {
        run("race lesser_spirit", "/rpgclass admin set Dev wizard", "tick 40", "stat INTELLIGENCE 2", "stat WISDOM 1", "tick 100");
        // Per point: 600 magicules, 0.015 regeneration and 0.01 spell power for Intelligence, and
        // 300 aura for Wisdom.
        assertEquals(1200, mod(TensuraAttributes.MAX_MAGICULE, "rpg_int_magicules"), 1e-9);
        assertEquals(0.03, mod(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, "rpg_int_regen"), 1e-9);
        assertEquals(300, mod(TensuraAttributes.MAX_AURA, "rpg_wis_aura"), 1e-9);
        assertEquals(0.02, mod(BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse("irons_spellbooks:spell_power")).orElseThrow(), "rpg_int_spell_power"), 1e-9);

        SoulType soul = ISoulData.getSoulType(sp());
        assertNotNull(soul);
        // The soul's manipulation or transform skill and its resistance skill are each granted
        // where the soul has one.
        for (ManasSkill skill : Arrays.asList(soul.getManipulationOrTransformSkill(), soul.getResistanceSkill()))
            if (skill != null) assertTrue(SkillAPI.getSkillsFrom(sp()).getSkill(skill).isPresent(), skill::toString);
        assertEquals(element(soul), data().affinity, "the affinity follows the soul");

        send("learn_spell", "irons_spellbooks:summon_vex");
        float mana = MagicData.getPlayerMagicData(sp()).getMana();
        assertEquals(List.of("Cast summon_vex"), run("cast summon_vex"));
        // A 50-mana spell at Intelligence 2 costs 50 / 1.04 = 48.08, taken as 48.
        assertEquals(mana - Math.round(50 / 1.04), MagicData.getPlayerMagicData(sp()).getMana(), 1e-3, "INT 2: cost / 1.04");
        SpellUnlockData codex = sp().getData(SpellUnlockAttachments.UNLOCKS.get());
        // Casting through the class also opens the spell's tier in the codex and its school.
        assertEquals(4, codex.getUnlockedTier(ResourceLocation.parse("irons_spellbooks:summon_vex")));
        assertTrue(codex.isSchoolUnlocked(ResourceLocation.parse("irons_spellbooks:evocation")));
    }

    @Test
    void offeredEvolutionsFollowTheSoulsElements() {
        List<String> all = List.of("Evolutions of tensura:lesser_spirit:", "  tensura:flame_spirit (default)", "  tensura:water_spirit",
                "  tensura:wind_spirit", "  tensura:earth_spirit");
        assertEquals(all, evolutions("race lesser_spirit"));
        // Knowing a water skill narrows the choice to the water spirit, now the default.
        assertEquals(List.of(all.get(0), "  tensura:water_spirit (default)"), evolutions("learn tensura:water_manipulation"), "a water skill: water only");
        run("tick 100"); // Nightmare's soul rolled
        // The learned water skill and the soul's element both count; an ALL soul keeps all four
        // spirits.
        Set<String> elements = Set.copyOf(List.of("WATER", element(ISoulData.getSoulType(sp())))); // the soul may be water too
        List<String> expected = new ArrayList<>(List.of(all.get(0)));
        for (String e : List.of("flame", "water", "wind", "earth"))
            if (elements.contains("ALL") || elements.contains(e.toUpperCase())) expected.add("  tensura:" + e + "_spirit" + (expected.size() == 1 ? " (default)" : ""));
        assertEquals(expected, evolutions(), elements::toString);
    }

    /**
     * Space and time souls count as SPACE, fantasy souls as ALL, every other soul as its own name.
     */
    static String element(SoulType soul) {
        return switch (soul) {
            case SPACE, TIME -> "SPACE";
            case FANTASY -> "ALL";
            default -> soul.name();
        };
    }

    /** Runs lines, then the evolution menu; returns the menu's lines. */
    static List<String> evolutions(String... before) {
        run(before);
        return run("evolutions");
    }

    // ---------------------------------------------------------------- rules

    @Test
    void thresholdsFollowTheRaceLineAndGatesCarryTheStatBand() {
        run("race dragonewt");
        RaceLine.Span span = RaceLine.of(sp());
        // The cap is the 400000 EP requirement as Tensura computes it, so config scaling applies
        // to both sides.
        double cap = new EvolutionRequirement.EPRequirement(400000).getRequirement();
        assertEquals(5000, span.start(), 1e-9);
        assertEquals(cap, span.cap(), 1e-9);
        assertEquals(0, RaceLine.threshold(span, 1));
        // Level 2 sits at start + (cap - start) * (1/19)^curve, and level 20 on the cap itself.
        assertEquals(5000 + (cap - 5000) * Math.pow(1 / 19.0, ProgressionRules.get().curve), RaceLine.threshold(span, 2), 1e-6);
        assertEquals(cap, RaceLine.threshold(span, 20), 1e-6);
        // levelFor inverts threshold: exactly at level 5's threshold gives 5, one EP below gives
        // 4.
        assertEquals(5, RaceLine.levelFor(span, RaceLine.threshold(span, 5)));
        assertEquals(4, RaceLine.levelFor(span, RaceLine.threshold(span, 5) - 1));
        run("race lesser_spirit");
        assertEquals(2000, RaceLine.of(sp()).start(), 1e-9);
        assertEquals(new EvolutionRequirement.EPRequirement(150000).getRequirement(), RaceLine.of(sp()).cap(), 1e-9);

        // The level 9 gate checks EP along the race line, never a fixed EP amount, and keeps the
        // stat band: Strength 16 and Constitution 8.
        List<ClassDefs.Requirement> gate = ClassDefs.get("fighter").gateFor(9);
        assertEquals("line_ep", gate.get(0).type);
        assertEquals(9, gate.get(0).count);
        assertTrue(gate.stream().noneMatch(r -> "ep".equals(r.type)));
        assertEquals(List.of("STRENGTH=16", "CONSTITUTION=8"), gate.stream().filter(r -> "rpg_stat".equals(r.type)).map(r -> r.id + "=" + r.value).toList());

        double fallback = ProgressionRules.get().fallback_line_multiplier;
        ProgressionRules.get().fallback_line_multiplier = 0; // off: a race without a line of its own (hyuga) gets none
        // Cached lines are dropped so the changed multiplier is used, and dropped again after
        // restoring it.
        RaceLine.clear();
        try {
            run("race tensura_shinobi:hyuga", "/rpgclass admin set Dev fighter", "tick 40");
            assertEquals(1, data().level, "the class level does not follow EP");
        } finally {
            ProgressionRules.get().fallback_line_multiplier = fallback;
            RaceLine.clear();
        }
    }

    @Test
    void theLockNeverLowersEpBelowItsFloorAndTheFirstSettlementPaysNoSp() {
        // EP reaches 50000 before a class is set, so the first recalculation settles at level 2
        // without lowering it.
        List<String> out = run("race dragonewt", "ep 45000", "/rpgclass admin set Dev fighter", "tick 40");
        assertTrue(out.contains(chat("level.recalculated", "Fighter", 2)), out::toString);
        assertEquals(50000, ep(), 1e-6, "EP held at what the player had when levels began to follow it");
        assertEquals(0, ProgressionData.getSkillPoints(sp()), "existing levels settled without SP");
        // Three Strength pass the trial, and the climb from 2 to 4 pays one message of 4 points.
        out = run("stat STRENGTH 3", "tick 40");
        assertEquals(4, data().level);
        assertEquals(List.of(chat("level.sp", 4)), out.stream().filter(l -> l.contains("skill points")).toList(), out::toString);
        assertEquals(ProgressionRules.skillPointsUpTo(4) - ProgressionRules.skillPointsUpTo(2), ProgressionData.getSkillPoints(sp()));
        // Running totals: none at level 1, 2 per level up to 10 at level 6, 13 at level 7 and 60
        // at level 20.
        assertEquals(List.of(0, 2, 10, 13, 60), List.of(1, 2, 6, 7, 20).stream().map(ProgressionRules::skillPointsUpTo).toList());
    }

    @Test
    void theBudgetShrinksWithTheLevelAndAResetRefundsIt() {
        // The budget is 3 points a level up to 18 at level 6, with 4 more at level 7; with the
        // flag false it is always 0 here.
        assertEquals(List.of(0L, 3L, 18L, 22L, 82L), List.of(0L, AttributeTable.budget(true, 1), AttributeTable.budget(true, 6),
                AttributeTable.budget(true, 7), AttributeTable.budget(true, 20)));
        assertEquals(0, AttributeTable.budget(false, 9));
        level3Fighter();
        // Level 3's 9 points are spent by Strength 3 and Constitution 6, so Wisdom is refused.
        run("stat CONSTITUTION 6");
        assertEquals(List.of("Not enough status points"), run("stat WISDOM 1"));
        // At level 2 the budget falls to 6, and the 3 over it are taken from Constitution, the
        // highest.
        bossDeath();
        run("tick 40");
        long[] alloc = StatusData.allocations(sp());
        assertEquals(List.of(3L, 3L, 0L), List.of(alloc[0], alloc[2], StatusData.points(sp())), "the excess stripped from the highest stat");
        // A reset refunds all 6 points; a second reset is refused.
        assertEquals(List.of("Stats reset"), run("statreset"));
        run("tick 40");
        assertEquals(6, StatusData.points(sp()));
        assertEquals(List.of("No reset left"), run("statreset"));
    }
}
