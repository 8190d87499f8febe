/*
 * Tests of the mod's start (registered items, key mapping, config file and progression JSON
 * files), of the info and reset commands, of server-to-client sync, of hard mode's effect on EP,
 * and of the progression layer's entities, commands and spawn eggs. Each test starts from
 * TestGame.reset on the shared game. msg builds an expected chat line from a tensura_classes.msg
 * translation key, and ep() sums base magicule and base aura to measure the EP a kill gives.
 */
package com.selterel;

import static com.selterel.TestGame.game;
import static com.selterel.TestGame.run;
import static org.junit.jupiter.api.Assertions.*;

import com.selterel.client.ClientHooks;
import com.selterel.logic.ClassLogic;
import com.selterel.progression.Prog;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The start, the info and reset commands, sync, config and the EP mixins; the progression layer's start. */
class StartTest {
    static String msg(String key, Object... args) {
        // The key is resolved through the loaded language, so expected and actual text match even
        // if the wording changes.
        return "[chat] " + Component.translatable("tensura_classes.msg." + key, args).getString();
    }

    @BeforeEach
    void fresh() {
        TestGame.reset();
    }

    @Test
    void startRegistersItemsSkillsKeysAndConfig() {
        // The first game() call starts the shared game, and with it registration.
        game();
        for (String item : List.of("flintlock_pistol", "silver_revolver", "magisteel_rifle", "arcane_hand_cannon", "paper_cartridge", "class_reset_scroll"))
            assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("tensura_classes", item)), item);
        assertTrue(Arrays.stream(game().mc.options.keyMappings).map(KeyMapping::getName).anyMatch("key.tensura_classes.open"::equals));
        // The mod registers exactly one config.
        assertEquals(1, game().container.configs.size());
    }

    @Test
    void infoShowsNoClassThenTheClassLine() {
        assertTrue(run("/rpgclass info").contains(msg("no_class")));
        List<String> out = run("/rpgclass admin set Dev wizard", "/rpgclass info");
        assertTrue(out.contains(msg("chose_class", "Wizard")), out::toString);
        // A new Wizard starts at level 1 with 0 of 300 XP, one point and one node.
        assertTrue(out.contains("[chat] Wizard / -  Lv 1  XP 0/300  Points 1  Nodes 1"), out::toString);
    }

    @Test
    void resetByCommandScrollAndAdmin() {
        run("/rpgclass admin set Dev fighter");
        // Sent at permission level 0, the reset does nothing. The plain run below, at the player's
        // normal level, does reset.
        game().command("/rpgclass reset", 0);
        assertTrue(ClassLogic.data(game().player).hasClass(), "a player without permission needs the scroll");
        assertTrue(run("/rpgclass reset").contains(msg("reset")));
        assertFalse(ClassLogic.data(game().player).hasClass());

        run("/rpgclass admin set Dev fighter", "hold tensura_classes:class_reset_scroll");
        assertTrue(run("use").contains(msg("reset")));
        assertFalse(ClassLogic.data(game().player).hasClass());
        // A reset through the scroll consumes the scroll.
        assertTrue(game().player.getMainHandItem().isEmpty(), "the scroll is used up");
        assertTrue(run("hold tensura_classes:class_reset_scroll", "use").contains(msg("no_class")));
        // When the player has no class, using the scroll only reports it and keeps the scroll.
        assertEquals(1, game().player.getMainHandItem().getCount(), "without a class the scroll is kept");

        run("/rpgclass admin set Dev fighter", "/rpgclass admin reset Dev");
        assertFalse(ClassLogic.data(game().player).hasClass());
    }

    @Test
    void syncReachesTheClient() {
        run("/rpgclass admin set Dev druid");
        // ClientHooks.DATA holds the client's copy, so these values show that the sync packet
        // arrived.
        assertEquals("druid", ClientHooks.DATA.classId);
        run("/rpgclass admin level Dev 4");
        assertEquals(4, ClientHooks.DATA.level);
    }

    @Test
    void configFileIsWrittenAndReadBack() throws Exception {
        assertTrue(Files.readString(game().configDir.resolve("tensura_classes-common.toml")).contains("xpMultiplier = 1.0"));
        try {
            TestGame.config("xpMultiplier", 3.0);
            assertEquals(3.0, Config.XP_MULTIPLIER.get()); // what it does to class XP: XpTest
        } finally {
            // Restoring the value in finally keeps the shared game's config at its default for
            // later tests, even when the assertion fails.
            TestGame.config("xpMultiplier", 1.0);
        }
    }

    static double ep() {
        IExistence ex = TensuraStorages.getExistenceFrom(game().player);
        // Base magicule plus base aura is the EP that kills raise, so before and after values
        // measure the gain from one kill.
        return ex.getBaseMagicule() + ex.getBaseAura();
    }

    @Test
    void hardModeScalesTheEpOfAKillAndEpRequirements() {
        // Hard mode is set off explicitly so the first kill and the requirement are measured in
        // normal mode.
        TestGame.config("hardMode", false);
        LivingEntity first = (LivingEntity) game().summon("minecraft:zombie", null), second = (LivingEntity) game().summon("minecraft:zombie", null);
        double before = ep();
        game().kill(first);
        double gain = ep() - before;
        // The requirement asks for exactly the current EP, so it is met with no margin in normal
        // mode.
        String req = "{type:ep,value:" + ep() + "}";
        assertTrue(ProgressionTest.met(req));
        TestGame.config("hardMode", true);
        // The same requirement now fails, because hard mode raises the EP it needs.
        assertFalse(ProgressionTest.met(req), "twice the EP in hard mode");
        before = ep();
        game().kill(second);
        // In hard mode the second zombie's EP gain equals the normal gain times EP_GAIN.
        assertEquals(gain * Config.EP_GAIN.get(), ep() - before, 1e-9);
    }

    @Test
    void progressionLayerStartsWithTheMod() {
        // Each of the five progression JSON files exists once the mod has started.
        for (String f : List.of("progression", "attribute_points", "skill_shop", "soul_energy", "elemental_forms"))
            assertTrue(Files.exists(game().configDir.resolve("tensura_classes/" + f + ".json")), f);
        List<ItemStack> eggs = game().tabs.get(ResourceLocation.withDefaultNamespace("spawn_eggs"));
        assertTrue(eggs.stream().anyMatch(s -> s.is(Prog.RECRUIT_EGG)) && eggs.stream().anyMatch(s -> s.is(Prog.GUIDE_EGG)));
        LivingEntity guide = (LivingEntity) game().summon("tensura_classes:guide", null);
        assertEquals(40, guide.getMaxHealth(), "its attributes");
        List<String> out = run("/party", "/guide");
        assertTrue(out.stream().anyMatch(l -> l.contains(Component.translatable("tensura_classes.party.help.title").getString())), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.contains("Rowan")), "a guide of data/tensura_classes/tc_guides");
        run("/rpgclass admin set Dev fighter");
        game().kill(game().summon("minecraft:zombie", null));
        // Class XP stays at 0 after a kill, because levels are driven by EP here.
        assertEquals(0, ClassLogic.data(game().player).xp, "EP-driven levels: the mixin turns class XP off");
    }
}
