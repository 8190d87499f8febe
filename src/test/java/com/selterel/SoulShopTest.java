/*
 * Tests of buying skills with soul energy, points or max magicules, of the gates that block shop
 * entries, of max soul energy growth and of elemental and bestiary forms, all driven through the
 * shared game's console verbs. Each test starts from TestGame.reset and reads chat or actionbar
 * lines, the shop listing and player storages. shopConfig rewrites skill_shop.json and restarts
 * the server, and it raises the static edited flag. The @AfterEach then deletes the file and
 * restarts again, so the next test gets a regenerated default shop. Helpers parse the listing line
 * of one entry into its cost and its missing text.
 */
package com.selterel;

import static com.selterel.ProgressionTest.data;
import static com.selterel.ProgressionTest.existence;
import static com.selterel.ProgressionTest.sp;
import static com.selterel.TestGame.game;
import static com.selterel.TestGame.run;
import static org.junit.jupiter.api.Assertions.*;

import com.japaeditor.tensuraevolution.core.ProgressionData;
import com.selterel.morph.Forms;

import io.github.Memoires.mysticism.registry.attributes.MysticismAttributes;
import io.github.Memoires.mysticism.storage.MysticismStorages;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The soul shop, skill gates, soul energy and elemental forms. */
class SoulShopTest {
    /**
     * Read by shopConfig and deleted by defaults, so both act on the same file under the game's
     * config directory.
     */
    static Path shopFile() {
        return game().configDir.resolve("tensura_classes/skill_shop.json");
    }

    /**
     * Set by shopConfig and cleared in defaults after the file is deleted, so the extra restart
     * happens only after tests that changed the shop.
     */
    static boolean edited;

    /** The server owner edits skill_shop.json (each pair: text, replacement) and restarts the server. */
    static void shopConfig(String... edits) throws Exception {
        edited = true;
        String json = Files.readString(shopFile());
        // Edits come in pairs: edits[i] is replaced by edits[i + 1], every literal occurrence.
        // Text that is not found leaves the file unchanged without an error, and an odd count
        // throws on the last index. For example, ("\"sp_ultimate\": 60", "\"sp_ultimate\": 35")
        // changes only that one setting.
        for (int i = 0; i < edits.length; i += 2) json = json.replace(edits[i], edits[i + 1]);
        Files.writeString(shopFile(), json);
        // The server reads the edited file only when it starts, so each edit needs this restart.
        run("restart");
    }

    static double soul() {
        return MysticismStorages.getSoulEnergyFrom(sp()).getSoulEnergy();
    }

    static double maxSoul() {
        // This is the attribute's full value, so it includes the tensura_classes:soul_scaling
        // modifier that is checked later.
        return sp().getAttributeValue(MysticismAttributes.MAX_SOUL_ENERGY);
    }

    /** A fighter of this level, with the SP its levels give (60 at level 20). */
    static void fighter(int level) {
        // The ticks between commands let the class assignment and then the new level, with its SP
        // and soul energy growth, take effect before the test reads them.
        run("/rpgclass admin set Dev fighter", "tick 20", "/rpgclass admin level Dev " + level, "tick 100");
    }

    /** The shop listing line of one entry. */
    static String line(String id) {
        // The trailing space after the id keeps it from matching a longer id that starts with this
        // one. orElseThrow fails the test when the entry is not listed.
        return run("shop " + id).stream().filter(l -> l.startsWith("  " + id + " ")).findFirst().orElseThrow();
    }

    static String missing(String id) {
        String l = line(id);
        // Twelve is the length of " | missing: ". An empty result means no gate blocks the entry.
        // For example, a line ending "| missing: Clan technique of the Uchiha." gives "Clan
        // technique of the Uchiha.".
        return l.contains(" | missing: ") ? l.substring(l.indexOf(" | missing: ") + 12) : "";
    }

    static String cost(String id) {
        // The split pattern escapes the pipe. Field 1 is the cost, as in "Soul cost: 60.0k Soul
        // Energy + 25 SP" from the great_sage line.
        return line(id).split(" \\| ")[1];
    }

    static String bar(String key, Object... args) {
        return MorphTest.bar(key, args);
    }

    static int mastery(String id) {
        // orElseThrow fails the test if the player lacks the skill. The tests read -1 here while
        // learning by use has not completed.
        return SkillAPI.getSkillsFrom(sp()).getSkill(ResourceLocation.parse(id)).orElseThrow().getMastery();
    }

    @BeforeEach
    void fresh() {
        TestGame.reset();
    }

    @AfterEach
    void defaults() throws Exception {
        // Restores operator level 4, because the tcform test drops the player to 0 and later tests
        // run admin commands.
        game().op(4);
        if (edited) {
            // Deleting the file instead of undoing each edit reverts any number of shopConfig
            // calls at once.
            Files.delete(shopFile());
            run("restart"); // a fresh skill_shop.json
            edited = false;
        }
    }

    @Test
    void aUniqueIsBoughtWithSoulEnergyAndSpAndRefusedWithoutThem() {
        // A new player has 10.0k soul energy and no SP, so this unique costs 60.0k soul energy
        // plus 25 SP.
        assertEquals("  tensura:great_sage [UNIQUE] 0 SP (quote 0 of 30) | Soul cost: 60.0k Soul Energy + 25 SP", line("tensura:great_sage"));
        assertEquals(List.of("[chat] Not enough Soul Energy: needs 60.0k, you have 10.0k."), run("buy great_sage"));
        // Level 20 gives 60 SP, and the gained levels raise the soul energy above the 60.0k price.
        fighter(20);
        double before = soul();
        assertTrue(before >= 60_000, "levels raise the soul energy: " + before);
        assertEquals(List.of("[chat] You have learned Great Sage.", "[chat] Your soul gave birth to Great Sage (60.0k Soul Energy, 25 SP)."),
                run("buy great_sage"));
        assertEquals(before - 60_000, soul(), 1e-6);
        // 60 SP from level 20, minus 25 for Great Sage, leaves 35.
        assertEquals(35, ProgressionData.getSkillPoints(sp()));
        // The skill's tag records that soul energy paid for it.
        assertTrue(SkillAPI.getSkillsFrom(sp()).getSkill(ResourceLocation.parse("tensura:great_sage")).orElseThrow().getOrCreateTag().getBoolean("costSE"));
        assertEquals(List.of("[chat] You already have Great Sage."), run("buy great_sage"));
        assertEquals(List.of("[chat] Chosen One can't be bought: it is a Restricted / Special Acquisition skill."), run("buy chosen_one"));
        // Plenty of EP takes soul energy out of the refusal below, so only the SP check (60
        // needed, 35 held) can refuse Raphael.
        run("ep 10000000", "tick 100");
        assertEquals(List.of("[chat] Not enough SP: Raphael needs 60 SP, you have 35."), run("buy raphael"), "a level-20 class has 60 SP in all");
        assertEquals(List.of("[chat] You have learned Strengthen Body.", "[chat] Learned Strengthen Body for 8 SP."), run("buy strengthen_body"),
                "an ordinary entry is Tensura Evolution's SP purchase");
    }

    @Test
    void anUltimateFollowsItsUniqueWhenTheServerAsksFewerSp() throws Exception {
        // With sp_ultimate at 35, the 35 SP left after Great Sage (60 − 25) exactly covers
        // Raphael, which leaves 0 as checked below.
        shopConfig("\"sp_ultimate\": 60", "\"sp_ultimate\": 35");
        fighter(20);
        run("ep 10000000", "tick 100", "buy great_sage");
        assertEquals("Soul cost: 450.0k Soul Energy + 35 SP", cost("tensura:raphael"));
        assertEquals(List.of("[chat] You have learned Raphael.", "[chat] Your soul gave birth to Raphael (450.0k Soul Energy, 35 SP)."), run("buy raphael"));
        assertEquals(0, ProgressionData.getSkillPoints(sp()));
        // Both soul-bought skills are recorded under tensuraevolution_refunds with value 0.
        assertEquals("{tensura:great_sage:0,tensura:raphael:0}", sp().getPersistentData().getCompound("tensuraevolution_refunds").toString());
    }

    @Test
    void learningByUseIsNativeUntilTheShopIsExclusive() throws Exception {
        // Two learning steps and one press leave the skill unlearned (mastery -1). The next press
        // completes it.
        run("learning tensura:magic_sense 2", "skill tensura:magic_sense");
        assertEquals(-1, mastery("tensura:magic_sense"));
        assertEquals(List.of("[chat] You learned Magic Sense."), run("skill tensura:magic_sense"));
        // With native acquisition off, a skill the shop sells can no longer be learned by use,
        // while Haki, which the shop does not list, still can.
        shopConfig("\"native_skill_acquisition\": true", "\"native_skill_acquisition\": false");
        run("learning tensura:thought_acceleration 1");
        assertEquals(List.of("[chat] Thought Acceleration can only be acquired in the skill shop."), run("skill tensura:thought_acceleration"));
        assertEquals(-1, mastery("tensura:thought_acceleration"));
        run("learning tensura:haki 1");
        assertEquals(List.of("[chat] You learned Haki."), run("skill tensura:haki"), "the shop does not sell it");
    }

    @Test
    void gatesPutTheirReasonFirstInTheShopsMissingText() {
        assertEquals("Class skill of: Wizard, Rogue (Arcane Trickster), Warlock (The Great Old One).", missing("tensura_classes:misty_step"));
        assertEquals("Requires a shinobi: the Shinobi subclass (Rogue) or a shinobi clan.", missing("tensura_shinobi:shadow_clone"));
        assertEquals("Clan technique of the Uchiha.", missing("tensura_shinobi:sharingan"));
        assertEquals("Clan technique of the Uchiha (or a mastered Stolen Sharingan).", missing("tensura_shinobi:kamui"));
        assertEquals("Only a jinchūriki who sealed that tailed beast holds this power.", missing("tensura_shinobi:jinchuriki_kurama"));
        assertEquals("Racial skill of: Dragonewt. Requires Dragon Skin.", missing("tensura:scale_armor"));
        // A purchase that a gate refuses replies with the same reason the listing shows as
        // missing.
        assertEquals(List.of("[chat] Racial skill of: Dragonewt. Requires Dragon Skin."), run("buy scale_armor"));
        assertEquals(List.of("[chat] Clan technique of the Uchiha."), run("buy tensura_shinobi:sharingan"));
    }

    @Test
    void gatesOpenForTheClassLevelTheClanAndTheRaceLine() {
        run("/rpgclass admin set Dev wizard");
        // A Wizard at level 1 is the right class but the wrong level. Reaching level 2 clears the
        // gate to an empty string.
        assertEquals("Requires Wizard level 2.", missing("tensura_classes:misty_step"));
        run("/rpgclass admin level Dev 2");
        assertEquals("", missing("tensura_classes:misty_step"));
        run("race tensura_shinobi:uchiha");
        assertEquals("", missing("tensura_shinobi:sharingan"));
        assertEquals("", missing("tensura_shinobi:shadow_clone"), "a clan is a shinobi");
        // An Uchiha clan opens only its own techniques, not another clan's.
        assertEquals("Clan technique of the Hyuga.", missing("tensura_shinobi:byakugan"));
        assertEquals("Requires the Awakened Uchiha.", missing("tensura_shinobi:kamui"));
        assertEquals("The Uchiha have eyes of their own.", missing("tensura_shinobi:stolen_sharingan"));
        // The awakened clan race opens the Awakened Uchiha gate of Kamui.
        run("race tensura_shinobi:uchiha_awakened");
        assertEquals("", missing("tensura_shinobi:kamui"));
        run("race true_dragonewt");
        // True Dragonewt meets the Dragonewt racial gate because that lineage evolves into it.
        assertEquals("", missing("tensura:dragon_skin"), "a race its lineage evolved into");
    }

    @Test
    void maxSoulEnergyGrowsWithEpClassLevelAndWisdomAndVitality() {
        run("tick 100");
        // 10,000 base plus 200 × 0.05 = 10 gives 10,010.
        assertEquals(10_010, maxSoul(), "200 EP x 0.05");
        run("ep 100000", "tick 100");
        // The extra 100,000 EP adds 100,000 × 0.05 = 5,000, which makes 15,010.
        assertEquals(15_010, maxSoul());
        assertEquals(15_010, soul(), "the growth is added to the current soul energy");
        fighter(5);
        // 15,010 + 5 × 2,500 = 27,510.
        assertEquals(27_510, maxSoul(), "5 levels x 2500");
        run("stat wisdom 3", "stat vitality 2", "tick 100");
        // Each WIS point adds 1,000 and each VIT point 500, so 3 × 1,000 + 2 × 500 = 4,000 on top
        // of the EP and level parts. The whole sum is floored.
        double bonus = Math.floor(EnergyHelper.getMaxEP(sp()) * 0.05 + 5 * 2500 + 3 * 1000 + 2 * 500); // WIS also raises the aura, so the EP
        // The entire bonus sits in one modifier, tensura_classes:soul_scaling. The 10,000 base is
        // not part of it.
        assertEquals(bonus, sp().getAttribute(MysticismAttributes.MAX_SOUL_ENERGY).getModifier(ResourceLocation.parse("tensura_classes:soul_scaling")).amount());
        // Current and max soul energy are equal, because the growth was added to the current
        // amount as well.
        assertTrue(run("inspect").contains("  soul energy " + (10_000 + bonus) + " / " + (10_000 + bonus)));
    }

    @Test
    void aTransformationImposesTheFormOfEachElementAndSwapCyclesThem() {
        assertEquals("Embrake", Forms.get("beast_flame_0").name(), "registered from elemental_forms.json at load complete");
        assertNull(Forms.get("beast_water_0"), "its entity is not in the game");
        // Two manipulation skills, flame and earth, give the beast transformation two elemental
        // options. An element without a registered entity, such as water, is never listed.
        run("learn tensura:flame_manipulation", "learn tensura:earth_manipulation", "effect tensura:beast_transformation 60");
        assertTrue(run("tick 10").contains(bar("morphed", "Embrake")));
        assertEquals(List.of("[chat] Form now: 'beast_flame_0' from 'effect:beast_flame_0'. Transformation seen: 'beast', element held: '', "
                + "options: [beast_flame_0, beast_earth_0]"), run("/tcform why"));
        // With two options, swap moves to the other one (Smilodon, the earth form) and a second
        // swap returns to flame.
        assertTrue(run("swap").contains(bar("morphed", "Smilodon")));
        run("tick 20");
        assertEquals("beast_earth_0", data().morph, "the pick is kept");
        run("swap");
        assertEquals("beast_flame_0", data().morph);
        run("particles", "tick 40");
        List<String> aura = run("particles");
        assertTrue(aura.contains("  tensura:red_fire x20"), aura::toString);
        assertTrue(aura.stream().anyMatch(l -> l.startsWith("  ShockWaveParticleOptions[red=1.0")), "the pulse");
        // A flame manipulation press while in the flame form emits a burst of 12 red_fire
        // particles.
        List<String> burst = run("skill tensura:flame_manipulation", "particles");
        assertTrue(burst.contains("  tensura:red_fire x12"), burst::toString);
        // A bats effect added while the beast transformation is active leaves the beast form in
        // place.
        run("effect tensura:bats_mode 30", "tick 10");
        assertEquals("beast_flame_0", data().morph, "beast comes before bats");
    }

    @Test
    void oneFormOnlyAndAKillMakesItsBestiaryFormAvailable() {
        run("effect tensura:bats_mode 5", "tick 10");
        assertEquals("giant_bat", data().morph);
        // Swap only cycles forms of the same transformation. Bats mode offers just giant_bat, so
        // swap is refused.
        assertEquals(List.of("[actionbar] You know only one form of this kind."), run("swap"));
        run("learn tensura:dragon_mode");
        // The dragon_mode skill is pressed 100 times before its effect is applied.
        for (int i = 0; i < 100; i++) run("skill tensura:dragon_mode");
        // The third space-separated word of the summon reply is the entity's UUID, which is needed
        // for the kill command.
        String uuid = run("summon aoa3:embrake").get(0).split(" ")[2];
        run("kill " + uuid, "tick 100", "effect tensura:dragon_mode 60", "tick 10");
        // The kill stores the Embrake in tc_bestiary with a value of at least half the player's
        // max EP.
        assertTrue(sp().getPersistentData().getCompound("tc_bestiary").getDouble("aoa3:embrake") >= EnergyHelper.getMaxEP(sp()) * 0.5);
        // Without an element the dragon form is the storm form, and the bestiary form is offered
        // as the swap target.
        assertEquals("dragon_storm_0", data().morph, "no element: the storm wyrm");
        assertTrue(run("swap").contains(bar("morphed", "Embrake")));
        assertEquals("bestiary_aoa3_embrake", data().morph);
    }

    @Test
    void tcformMorphsUnmorphsExplainsAndNeedsPermissionTwo() {
        assertTrue(run("/tcform bestiary_aoa3_chomper").contains(bar("morphed", "Chomper")));
        run("tick 20");
        // A form applied by command records its source as command:<id> and is kept across ticks.
        assertEquals("command:bestiary_aoa3_chomper", data().morphSource, "a command form stays");
        assertEquals(List.of("[chat] No usable form 'beast_water_0'."), run("/tcform beast_water_0"));
        assertTrue(run("/tcform off").contains(bar("unmorphed")));
        run("op 0");
        // At operator level 0 the command is not registered for the player, so the console reports
        // it as unknown and no form is applied.
        assertEquals(List.of("[error] Unknown or incomplete command: tcform bestiary_aoa3_chomper"), run("/tcform bestiary_aoa3_chomper"));
        assertEquals("", data().morph);
    }

    @Test
    void pricesFollowTheCurrencyTheMultipliersAndTheFallbacks() throws Exception {
        // The default cost_multiplier is 3.0, so Predator's acquiring cost of 40,000 becomes
        // 120.0k.
        assertEquals("Soul cost: 120.0k Soul Energy + 25 SP", cost("tensura:predator"), "40000 x 3");
        // Without an acquiring cost, the unique fallback of 25,000 is used, which is 75.0k after
        // the multiplier.
        assertEquals("Soul cost: 75.0k Soul Energy + 25 SP", cost("tensura_shinobi:kamui"), "no acquiring cost: 25000 x 3");
        assertEquals("Soul cost: 750.0k Soul Energy + 60 SP", cost("tensura:beelzebuth"));
        shopConfig("\"currency\": \"soul_energy\"", "\"currency\": \"soul_points\"");
        // The soul_points currency has its own prices (1,000 for a unique, 10.0k for an ultimate),
        // and a new player has 0 soul points.
        assertEquals("Soul cost: 1,000 Soul Points + 25 SP", cost("tensura:great_sage"));
        assertEquals("Soul cost: 10.0k Soul Points + 60 SP", cost("tensura:raphael"));
        assertEquals(List.of("[chat] Not enough Soul Points: needs 1,000, you have 0."), run("buy great_sage"));
        // Both edits are applied before a single restart: the currency becomes max magicules and
        // the multiplier becomes 1.0.
        shopConfig("\"currency\": \"soul_points\"", "\"currency\": \"max_magicules\"", "\"cost_multiplier\": 3.0", "\"cost_multiplier\": 1.0");
        assertEquals("Soul cost: 20.0k max magicules + 25 SP", cost("tensura:great_sage"), "20000 x mpSkillCost 100%");
        // In magicules the check uses what the player can spare, which is 0 for a new player.
        assertEquals(List.of("[chat] Not enough soul energy: needs 20.0k max magicules, you can spare 0."), run("buy great_sage"));
        fighter(20);
        // Level 20 and 50,000 EP give enough max magicules to spare 20,000.
        run("ep 50000");
        double base = sp().getAttribute(TensuraAttributes.MAX_MAGICULE).getBaseValue();
        assertEquals(List.of("[chat] You have learned Great Sage.", "[chat] Your soul gave birth to Great Sage (20.0k max magicules, 25 SP)."),
                run("buy great_sage"));
        // The price comes out of the max magicule attribute's base value, not out of a modifier.
        assertEquals(base - 20_000, sp().getAttribute(TensuraAttributes.MAX_MAGICULE).getBaseValue(), 1e-6);
    }
}
