/*
 * Tests of class XP from kills, boss kills, admin grants, skill presses and node perks, and of the
 * level gates that hold XP until a trial is met. Expected XP is computed from the live Config
 * values and PlayerClassData.xpForLevel, so the checks follow config changes. Trials are set up
 * with the stats helper, then opened by raising base magicule, by awakening or by naming. The
 * xpMultiplier test restores the value in finally so the shared game keeps its default.
 */
package com.selterel;

import static com.selterel.ProgressionTest.*;
import static com.selterel.StartTest.msg;
import static com.selterel.TestGame.game;
import static com.selterel.TestGame.run;
import static org.junit.jupiter.api.Assertions.*;

import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;

import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Class XP and levels, the class XP of a skill press and the xpMultiplier setting. Progression's ClassLogicMixin turns class XP off while EP drives
 *  class levels (its default), so these run in their own JVM (surefire execution class-xp) whose progression.json sets
 *  ep_driven_levels to false. */
class XpTest {
    @BeforeEach
    void fresh() {
        TestGame.reset();
    }

    @Test
    void killXpLevelsAndGates() {
        run("/rpgclass admin set Dev fighter");
        LivingEntity zombie = (LivingEntity) game().summon("minecraft:zombie", null);
        double ep = TensuraStorages.getExistenceFrom(zombie).getEP();
        game().kill(zombie);
        // Kill XP is scale × √EP, at least 1 and at most the cap.
        double expected = Math.min(Config.KILL_XP_CAP.get(), Math.max(1, Config.KILL_XP_SCALE.get() * Math.sqrt(ep)));
        assertEquals(expected, data().xp, 1e-6);

        LivingEntity wither = (LivingEntity) game().summon("minecraft:wither", null);
        double bossEp = TensuraStorages.getExistenceFrom(wither).getEP();
        double before = data().xp + 0;
        List<String> out = TestGame.capture(() -> game().kill(wither));
        // A boss gives twice the capped √EP XP plus 500. Unlike a normal kill, it has no minimum
        // of 1.
        double bossXp = Math.min(Config.KILL_XP_CAP.get(), Config.KILL_XP_SCALE.get() * Math.sqrt(bossEp)) * 2 + 500;
        assertTrue(out.contains(msg("level_up", "Fighter", 2)), out::toString);
        // After reaching level 2 the XP carries over minus the level-1 threshold, and it is capped
        // at the level-2 threshold.
        assertEquals(Math.min(PlayerClassData.xpForLevel(2), before + bossXp - PlayerClassData.xpForLevel(1)), data().xp, 1e-6);

        // the level-3 trial (EP, and progression's stat band, met here) is not met: XP is held at the threshold
        stats(ClassDefs.get("fighter").gateFor(3));
        // A grant of 5,000 XP cannot pass the unmet level-3 trial. The level stays 2, XP stays at
        // the threshold and the actionbar names the blocked level.
        out = run("/rpgclass admin xp Dev 5000");
        assertEquals(2, data().level);
        assertEquals(PlayerClassData.xpForLevel(2), data().xp, 1e-9);
        assertTrue(out.contains(bar("gate_blocked", 3)), out::toString);
        // 1,000,000 base magicule meets the trial's EP part, so a single further XP point
        // completes level 3.
        existence().setBaseMagicule(1_000_000);
        out = run("/rpgclass admin xp Dev 1");
        assertTrue(out.contains(msg("level_up", "Fighter", 3)), out::toString);

        // The info line's XP is the truncated current XP over the level-3 threshold. The two admin
        // points bring the total to 5.
        assertTrue(run("/rpgclass admin points Dev 2", "/rpgclass info").contains("[chat] Fighter / -  Lv 3  XP " + (int) data().xp + "/"
                + PlayerClassData.xpForLevel(3) + "  Points 5  Nodes 1"));

        run("/rpgclass admin reset Dev", "/rpgclass admin set Dev wizard", "/rpgclass admin level Dev 4");
        send("unlock_node", "wizard_focus");
        send("unlock_node", "wizard_study");
        run("/rpgclass admin xp Dev 100");
        // The Arcane Study node's perk makes a 100 XP grant worth 110.
        assertEquals(110, data().xp, 1e-9, "Arcane Study's class_xp perk: 10% more XP");
    }

    @Test
    void awakeningAndANameOpenTrials() {
        run("/rpgclass admin set Dev paladin", "/rpgclass admin level Dev 14");
        stats(ClassDefs.get("paladin").gateFor(15));
        run("/rpgclass admin xp Dev 100000");
        assertEquals(14, data().level, "the trial of level 15: awakening");
        assertTrue(run("awaken", "/rpgclass admin xp Dev 1").contains(msg("level_up", "Paladin", 15)));

        run("/rpgclass admin reset Dev", "/rpgclass admin set Dev fighter", "/rpgclass admin level Dev 16");
        stats(ClassDefs.get("fighter").gateFor(17));
        run("/rpgclass admin xp Dev 100000");
        assertEquals(16, data().level, "the trial of level 17: a name");
        assertTrue(run("name Rimuru", "/rpgclass admin xp Dev 1").contains(msg("level_up", "Fighter", 17)));
    }

    @Test
    void aSkillPressAndTheConfigsMultiplierGiveXp() {
        run("/rpgclass admin set Dev fighter");
        send("unlock_node", "fighter_cleave");
        // Aura is set to 1,000 before the skill is pressed.
        existence().setAura(1000);
        run("skill cleave");
        // One press of the unlocked Cleave gives 2 XP.
        assertEquals(2.0, data().xp, 1e-9);
        try {
            TestGame.config("xpMultiplier", 3.0);
            run("/rpgclass admin xp Dev 10");
            // With xpMultiplier at 3.0, the 10 XP grant adds 30, for 2 + 30 = 32.
            assertEquals(32.0, data().xp, 1e-9);
        } finally {
            TestGame.config("xpMultiplier", 1.0);
        }
    }
}
