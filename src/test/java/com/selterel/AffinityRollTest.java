/*
 * Checks the affinity without the soul mod: a wizard with no preset Mysticism element gets one of
 * seven elements, announced once, written back to Mysticism and paired with a manipulation skill,
 * while a preset Mysticism element is taken instead of a roll.
 */
package com.selterel;

import static com.selterel.AffinityTest.*;
import static com.selterel.StartTest.msg;
import static com.selterel.TestGame.run;
import static org.junit.jupiter.api.Assertions.*;

import com.selterel.affinity.Affinity;
import com.selterel.logic.Requirements;

import io.github.manasmods.tensura.ability.magic.Element;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The affinity in a game without a soul mod (its own JVM, started without trnightmare): the Mysticism element or a weighted roll, given once. */
class AffinityRollTest {
    @BeforeEach
    void fresh() {
        // Starts each test from a fresh game, so the affinity begins empty.
        TestGame.reset();
    }

    @Test
    void affinityIsRolledOnceForAClass() {
        // With neither race nor class, ticking must not roll an affinity.
        run("tick 20");
        assertEquals("", data().affinity, "neither race nor class");
        List<String> out = run("/rpgclass admin set Dev wizard", "tick 20");
        String aff = data().affinity;
        assertTrue(List.of("FLAME", "WATER", "WIND", "EARTH", "DARKNESS", "LIGHT", "SPACE").contains(aff), aff);
        assertTrue(out.contains(msg("affinity", el(aff))), aff);
        assertEquals(aff, mystic().getElement().name(), "written back to Mysticism");
        assertTrue(Affinity.manipulationFor(aff).stream().anyMatch(s -> Requirements.skill(s) != null && has(s)), "manipulation granted");
        // A later tick gives no second affinity message.
        assertFalse(run("tick 20").stream().anyMatch(l -> l.contains("affinity")), "once");
    }

    @Test
    void mysticismElementComesBeforeTheRoll() {
        // Set before the class is assigned, so the first class tick reads it.
        mystic().setElement(Element.EARTH);
        assertTrue(run("/rpgclass admin set Dev wizard", "tick 20").contains(msg("affinity", el("earth"))));
        assertTrue(has("tensura:earth_manipulation"));
    }
}
