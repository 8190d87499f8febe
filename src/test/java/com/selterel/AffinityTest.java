/*
 * Tests of the affinity, the element lock, spell learning, the casting gate and the attribute
 * bridge with the soul mod present. The static helpers are shared by other tests through static
 * imports. Tests drive the game with run and compare the lines it returns to messages built by msg
 * and bar. Each test resets the game and turns the affinity lock on both before and after, so a
 * test that turns it off cannot leak into the next one.
 */
package com.selterel;

import static com.github.hvnbael.trnightmare.capability.SoulType.*;
import static com.selterel.StartTest.msg;
import static com.selterel.TestGame.game;
import static com.selterel.TestGame.run;
import static com.selterel.compat.IronsBridge.Status.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.hvnbael.trnightmare.capability.ISoulData;
import com.github.hvnbael.trnightmare.capability.SoulType;
import com.selterel.affinity.Affinity;
import com.selterel.compat.IronsBridge;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.logic.Requirements;
import com.specs.irons_spellbooks.unlock.SpellUnlockAttachments;

import io.github.Memoires.mysticism.storage.MysticismStorages;
import io.github.Memoires.mysticism.storage.element.IElement;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The affinity with Nightmare loaded (AffinityRollTest: without it), the magic lock, the spellbook, the casting gate, the attribute bridge and Spec's codex. */
class AffinityTest {
    static ServerPlayer sp() { return game().player; }

    static PlayerClassData data() { return ClassLogic.data(sp()); }

    static ISoulData soul() { return ISoulData.get(sp()); }

    static IElement mystic() { return MysticismStorages.getElementFrom(sp()); }

    static SkillStorage skills() { return SkillAPI.getSkillsFrom(sp()); }

    /**
     * The element's display name; the key uses the lower-cased element, so "FLAME" and "flame"
     * match.
     */
    static Component el(String e) { return Component.translatable("tensura_classes.element." + e.toLowerCase()); }

    /**
     * Same text as msg, with the chat marker swapped so it matches a line shown on the action bar.
     */
    static String bar(String key, String e) { return msg(key, el(e)).replace("[chat]", "[actionbar]"); }

    static AbstractSpell spell(String id) { return SpellRegistry.getSpell("irons_spellbooks:" + id); }

    /**
     * Sends the learn_spell action the class screen would send, prefixing the spell namespace.
     */
    static List<String> learnSpell(String id) { return ProgressionTest.send("learn_spell", "irons_spellbooks:" + id); }

    static String learned(String id) { return msg("spell_learned", Component.translatable("spell.irons_spellbooks." + id)); }

    /**
     * Resolves the id through Requirements.skill, then checks the player's skill storage.
     */
    static boolean has(String skill) { return skills().getSkill(Requirements.skill(skill)).isPresent(); }

    /**
     * The soul type is set before the class, so the class assignment already sees it.
     */
    static void wizard(SoulType s) {
        soul().soulType = s;
        run("/rpgclass admin set Dev wizard");
    }

    @BeforeEach
    @AfterEach
    void fresh() {
        TestGame.reset();
        TestGame.config("affinityLock", true);
    }

    @Test
    void whileNightmareIsLoadedTheAffinityFollowsTheSoulType() {
        mystic().setElement(Element.EARTH);
        run("/rpgclass admin set Dev wizard", "tick 20");
        // Unlike the test without the soul mod, an EARTH Mysticism element is not used; the
        // affinity waits for a soul type.
        assertEquals("", data().affinity, "waits for the soul type");
        // Each row: soul type, expected message key, element name. TIME maps to space, FANTASY to
        // all, and BATTLE has its own message key.
        for (Object[] c : new Object[][]{{FLAME, "affinity", "flame"}, {TIME, "affinity", "space"},
                {FANTASY, "affinity", "all"}, {BATTLE, "affinity_battle", "battle"}}) {
            soul().soulType = (SoulType) c[0];
            assertTrue(run("tick 20").contains(msg((String) c[1], el((String) c[2]))), c[0].toString());
        }
        // The affinity follows the latest soul type, here the last row.
        assertEquals("BATTLE", data().affinity);
        soul().soulType = WATER;
        soul().getBonusSoulTypes().addAll(List.of(SPACE, TIME, FLAME));
        // Primary WATER, then the bonus types in order; TIME also maps to space, so the duplicate
        // SPACE is dropped, giving three entries from four types.
        assertEquals(List.of("WATER", "SPACE", "FLAME"), List.copyOf(Affinity.affinities(sp(), data())));
    }

    @Test
    void magicLockRefusesLockedMagicUntilAllowed() {
        soul().soulType = FLAME;
        // Without a class the lock does not apply.
        assertTrue(run("learn tensura:light").contains("Learned tensura:light"), "no class, no lock");
        run("/rpgclass admin set Dev wizard");
        assertEquals(List.of(bar("element_locked", "light")), run("skill tensura:light"));
        // A refused learn is queued in pendingSkills, not discarded.
        assertEquals(List.of(bar("element_locked_learn", "darkness"), "Not learned tensura:darkness"), run("learn tensura:darkness"));
        assertEquals(List.of("tensura:darkness"), List.copyOf(data().pendingSkills));

        TestGame.config("affinityLock", false);
        // With the lock off, the skill runs and produces no refusal line.
        assertEquals(List.of(), run("skill tensura:light"));
        TestGame.config("affinityLock", true);
        run("/rpgclass admin level Dev 2");
        // A level-up retries the pending skill, but it stays locked under a FLAME soul.
        assertFalse(has("tensura:darkness"), "still locked");
        soul().soulType = DARKNESS;
        // After the soul type allows darkness, the next level-up grants it and empties the queue.
        run("/rpgclass admin level Dev 3");
        assertTrue(has("tensura:darkness"));
        assertTrue(data().pendingSkills.isEmpty());
    }

    @Test
    void casterTablesAndSpellLists() {
        // type level maxRarity spellsKnown(bonus 0) spellsKnown(bonus 2.5)
        for (String row : List.of("full 1 0 3 5", "full 20 4 22 24", "pact 4 0 5 7", "pact 9 2 8 10", "half 6 1 4 6",
                "half 20 3 11 13", "third 2 -1 0 2", "third 9 1 3 5", "third 20 2 6 8", "none 5 -1 0 2")) {
            String[] r = row.split(" ");
            // Example row "half 6 1 4 6": a half caster at level 6 reaches rarity 1 and knows 4
            // spells at bonus 0 or 6 at bonus 2.5; in every row the 2.5 bonus adds exactly two,
            // and -1 means no rarity at all.
            int lvl = Integer.parseInt(r[1]);
            assertEquals(Integer.parseInt(r[2]), IronsBridge.maxRarity(r[0], lvl), row);
            assertEquals(Integer.parseInt(r[3]), IronsBridge.spellsKnown(r[0], lvl, 0), row);
            assertEquals(Integer.parseInt(r[4]), IronsBridge.spellsKnown(r[0], lvl, 2.5), row);
        }
        assertEquals(3, IronsBridge.tierFor(spell("fireball"), "full", 20));
        assertEquals(2, IronsBridge.tierFor(spell("fireball"), "half", 10));
        assertEquals(1, IronsBridge.tierFor(spell("fireball"), "third", 1));

        List<AbstractSpell> all = IronsBridge.allSpells();
        // Sixteen spell lists, "none" excluded; the next line fixes the order of the first two.
        assertEquals(16, all.size(), "all but none");
        assertEquals(List.of(spell("blood_slash"), spell("raise_dead")), all.subList(0, 2));
        run("/rpgclass admin set Dev paladin");
        assertEquals(List.of(spell("summon_vex"), spell("heal"), spell("greater_heal")), IronsBridge.classSpells(data()));
        run("/rpgclass admin reset Dev", "/rpgclass admin set Dev fighter");
        assertEquals(List.of(), IronsBridge.classSpells(data()));
        // A fighter has no caster profile, and firebolt reports RARITY.
        assertEquals(RARITY, IronsBridge.status(sp(), data(), spell("firebolt")), "no profile");
        // Learning with that status returns no lines.
        assertEquals(List.of(), learnSpell("firebolt"));
    }

    @Test
    void learnSpellGivesScrollOrSaysItsStatus() {
        wizard(FLAME);
        assertEquals(AVAILABLE, IronsBridge.status(sp(), data(), spell("firebolt")));
        assertEquals(List.of(learned("firebolt")), learnSpell("firebolt"));
        ISpellContainer.Scroll scroll = (ISpellContainer.Scroll) ISpellContainer.get(sp().getInventory().getItem(2));
        // The scroll lands in slot 2 because the kit fills slots 0 and 1.
        assertEquals(new ISpellContainer.Scroll(spell("firebolt"), 1), scroll, "after the kit's two stacks");
        assertEquals(LEARNED, IronsBridge.status(sp(), data(), spell("firebolt")));
        // A repeat learn says learned again but gives nothing: slot 3 stays empty.
        assertEquals(List.of(learned("firebolt")), learnSpell("firebolt"));
        assertTrue(sp().getInventory().getItem(3).isEmpty(), "no second scroll");
        assertEquals(List.of(msg("spell_rarity")), learnSpell("blaze_storm"));
        assertEquals(List.of(msg("spell_element")), learnSpell("icicle"));

        // FANTASY maps to every element, so icicle is now learnable.
        soul().soulType = FANTASY;
        learnSpell("icicle");
        ItemStack book = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:book")), 64);
        // Filling every empty slot with books leaves the next scroll no room, so it must be
        // dropped.
        for (int i = 0; i < 36; i++) if (sp().getInventory().getItem(i).isEmpty()) sp().getInventory().setItem(i, book.copy());
        sp().level().dropped.clear();
        assertEquals(List.of(learned("heal")), learnSpell("heal"));
        assertEquals(spell("heal"), ((ISpellContainer.Scroll) ISpellContainer.get(sp().level().dropped.get(0))).spell(), "dropped");
        // After firebolt, icicle and heal the known-spell limit is reached.
        assertEquals(NO_SLOTS, IronsBridge.status(sp(), data(), spell("magic_missile")));
        assertEquals(List.of(msg("spell_no_slots")), learnSpell("magic_missile"));
    }

    @Test
    void castOfLockedSchoolIsCancelled() {
        wizard(FLAME);
        MagicData mana = MagicData.getPlayerMagicData(sp());
        // A large pool so the cost of one cast shows as an exact difference.
        mana.setMana(1e6f);
        float full = mana.getMana();
        assertEquals(List.of("Cast firebolt"), run("cast firebolt"));
        assertEquals(full - 15, mana.getMana(), 1e-3);
        assertEquals(List.of(bar("element_locked", "water"), "Not cast icicle"), run("cast icicle"));
        // A cast refused by the element lock spends no mana.
        assertEquals(full - 15, mana.getMana(), 1e-3, "nothing spent");
        // Evocation has no element, so the lock lets it through.
        assertEquals(List.of("Cast summon_vex"), run("cast summon_vex"), "evocation has no element");
        TestGame.config("affinityLock", false);
        assertEquals(List.of("Cast icicle"), run("cast icicle"));
        TestGame.config("affinityLock", true);
        run("/rpgclass admin reset Dev", "/rpgclass admin set Dev fighter");
        mana.setMana(1e6f);
        // Without a caster profile the lock does not apply at all.
        assertEquals(List.of("Cast ray_of_frost"), run("cast ray_of_frost"), "no caster profile, no lock");
    }

    /**
     * Only the amount of the tensura_bridge modifier, 0 when the bridge has not added one.
     */
    static double bridged(String path) {
        var inst = sp().getAttribute(BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", path)).get());
        AttributeModifier m = inst.getModifier(ResourceLocation.fromNamespaceAndPath("tensura_classes", "tensura_bridge"));
        return m == null ? 0 : m.amount();
    }

    static double tensura(String path) {
        return sp().getAttributeValue(BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", path)).get());
    }

    /**
     * Sets the base value, so modifiers on the attribute still count toward tensura(path).
     */
    static void tensura(String path, double v) {
        sp().getAttribute(BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", path)).get()).setBaseValue(v);
    }

    @Test
    void bridgeSetsIronsAttributesAndCodexFollows() {
        wizard(FLAME);
        run("/rpgclass admin level Dev 3");
        // Unlocks the wizard_focus node through the same action the class screen sends.
        ProgressionTest.send("unlock_node", "wizard_focus");
        List<String> paths = List.of("chant_speed", "magic_cost_multiplier", "flame_boost", "darkness_boost", "magicule_regeneration_multiplier");
        // Paired by index with paths.
        double[] values = {1.4, 0.6, 1.5, 0.2, 2.0};
        for (int i = 0; i < values.length; i++) tensura(paths.get(i), values[i]);
        run("tick 20");
        // mana_regen from the regen multiplier as it stands: progression's ManaScaling adds INT x 0.015 x caster weight to the base
        double[] expected = {0.2, 0.2, 0.2, 0.5, 0, -0.5, -0.5, (tensura(paths.get(4)) - 1) * 0.5, Math.min(2500, Math.sqrt(EnergyHelper.getMaxMagicule(sp())) * 0.5)};
        List<String> irons = List.of("cast_time_reduction", "cooldown_reduction", "spell_power", "fire_spell_power", "ice_spell_power",
                "blood_spell_power", "eldritch_spell_power", "mana_regen", "max_mana");
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], bridged(irons.get(i)), 1e-9, irons.get(i));
        // 1 is the neutral value for every bridged attribute, so the bridge's own parts must
        // clear.
        paths.forEach(p -> tensura(p, 1));
        run("tick 20");
        assertEquals(0, bridged("cast_time_reduction") + bridged("fire_spell_power"), "cleared");
        // The regen attribute's value still includes modifiers above its base, so mana_regen need
        // not return to 0.
        assertEquals((tensura(paths.get(4)) - 1) * 0.5, bridged("mana_regen"), 1e-9, "ManaScaling's regen only");

        learnSpell("firebolt");
        String codex = sp().getData(SpellUnlockAttachments.UNLOCKS.get()).serializeNBT(null).toString();
        // The codex records the learned spell and marks fire and evocation as unlocked, but not
        // ice.
        for (String s : List.of("irons_spellbooks:firebolt=10", "irons_spellbooks:fire=true", "irons_spellbooks:ice=false",
                "irons_spellbooks:evocation=true")) assertTrue(codex.contains(s), s);
    }
}
