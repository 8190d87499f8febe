/*
 * Drives the client-side Class Tree screen with simulated key, click, drag and scroll commands,
 * then asserts on what a draw call records: texts with their positions and images with their
 * texture paths. Helpers find widgets by a drawn label or by the node_ring images, so every check
 * reads the screen as a player would. panels() collects the detail panel of each node by panning
 * the tree. Server state is set up with commands and the ProgressionTest helpers, and each change
 * the screen makes is checked both on screen and in the server's class data.
 */
package com.selterel;

import static com.selterel.ProgressionTest.data;
import static com.selterel.ProgressionTest.send;
import static com.selterel.StartTest.msg;
import static com.selterel.TestGame.game;
import static com.selterel.TestGame.run;
import static org.junit.jupiter.api.Assertions.*;

import com.selterel.client.ClassTabButton;
import com.selterel.client.ClassTreeScreen;
import com.selterel.client.ClientHooks;
import com.selterel.logic.ClassLogic.NodeState;

import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The J key, the Class Tree screen driven by clicks, keys, drags and the wheel, the Tensura menu tab, reward and requirement text. */
class ScreenTest {
    static String tr(String key, Object... args) {
        // Resolves a key under the tensura_classes prefix through the language file, so
        // expectations follow the translated wording rather than fixed English.
        return Component.translatable("tensura_classes." + key, args).getString();
    }

    static List<GuiGraphics.Text> drawn() {
        // Renders a new frame on each call, so the result always reflects the latest input.
        return game().draw(-1, -1).texts;
    }

    static List<String> texts() {
        return drawn().stream().map(GuiGraphics.Text::text).toList();
    }

    static List<GuiGraphics.Image> images(String path) {
        // Matches by substring of the texture path, for example "node_ring" for tree nodes or
        // "class/fighter" for a picker icon.
        return game().draw(-1, -1).images.stream().filter(i -> i.texture().getPath().contains(path)).toList();
    }

    static List<String> click(int x, int y) {
        return run("click " + x + " " + y);
    }

    static GuiGraphics.Text text(String s) {
        // Takes the first text equal to the string and fails the test naming it when it is not
        // drawn.
        return drawn().stream().filter(t -> t.text().equals(s)).findFirst().orElseThrow(() -> new AssertionError(s + " not drawn"));
    }

    /** Clicks a drawn label (a button's label lies inside the button). */
    static List<String> press(String label) {
        GuiGraphics.Text t = text(label);
        return click(t.x(), t.y());
    }

    /** The detail panel of every node by name: each node clicked, panning to reach those under the side panels. */
    static Map<String, List<String>> panels() {
        Map<String, List<String>> out = new HashMap<>();
        // The drags add up: 0, then 90 to the left, then 180 to the right, which views the tree at
        // offsets 0, -90 and +90.
        for (int pan : new int[]{0, -90, 180}) {
            run("drag 200 126 " + (200 + pan) + " 126");
            for (GuiGraphics.Image ring : images("node_ring")) {
                // Rings at x 142 or less, or 259 or more, lie under the side panels and are
                // skipped, so only rings in the middle band are clicked.
                if (ring.x() <= 142 || ring.x() >= 259) continue;
                click(ring.x(), ring.y());
                // Texts right of x 259 form the detail panel. The map is keyed by its second line,
                // the node's name, so a node seen in two views is simply stored again.
                List<String> right = drawn().stream().filter(t -> t.x() > 259).map(GuiGraphics.Text::text).toList();
                out.put(right.get(1), right);
            }
        }
        // R recenters the tree so later clicks see the default view.
        run("key r");
        return out;
    }

    /** Clicks the nodes in view until the named one's panel shows. */
    static void select(String name) {
        // Uses the same middle band as panels() but never pans, so the node must be in the current
        // view.
        for (GuiGraphics.Image ring : images("node_ring")) {
            if (ring.x() <= 142 || ring.x() >= 259) continue;
            click(ring.x(), ring.y());
            if (texts().contains(name)) return;
        }
        throw new AssertionError(name + " not in view");
    }

    static String state(List<String> panel) {
        // Returns the first NodeState whose translated label appears in the panel, or "-" when
        // none does, as in a preview.
        for (NodeState s : NodeState.values()) if (panel.contains(tr("state." + s.name().toLowerCase(Locale.ROOT)))) return s.name();
        return "-";
    }

    @BeforeEach
    void fresh() {
        TestGame.reset();
    }

    @Test
    void jKeyOpensTheTreeWhichAsksForSync() {
        // Opening the tree sends a sync action, and the server's answer raises
        // ClientHooks.version.
        long version = ClientHooks.version;
        run("key key.tensura_classes.open");
        assertInstanceOf(ClassTreeScreen.class, game().mc.screen);
        assertTrue(ClientHooks.version > version, "the server answered the sync action");
        assertTrue(texts().contains(tr("menu.choose_title")));
        // The open key toggles the screen shut, and Escape also closes it.
        run("key key.tensura_classes.open");
        assertNull(game().mc.screen);
        run("key key.tensura_classes.open", "key escape");
        assertNull(game().mc.screen);
    }

    @Test
    void pickerPreviewsAClassAndChoosesItOnTheSecondClick() {
        run("key key.tensura_classes.open");
        GuiGraphics.Image fighter = images("class/fighter").get(0);
        // The first click on an icon only previews the class, showing its name, description and
        // Preview and Choose buttons. A second click opens the preview tree.
        click(fighter.x(), fighter.y());
        assertTrue(texts().containsAll(List.of("Fighter", "Melee frontliner", tr("menu.preview"), tr("menu.choose"))));
        click(fighter.x(), fighter.y());
        assertTrue(texts().contains(tr("menu.preview_title", "Fighter")));
        GuiGraphics.Image node = images("node_ring").get(1);
        click(node.x(), node.y());
        List<String> panel = texts();
        // A preview has no progress, so even the level 1 requirement shows as unmet, no state
        // label appears, and no claim or unlock button is drawn.
        assertTrue(panel.contains("✘ " + tr("req.level", 1)), "a preview shows no progress");
        assertEquals("-", state(panel));
        assertFalse(panel.contains(tr("menu.claim")) || panel.contains(tr("menu.unlock", 1)));
        run("key backspace");
        assertTrue(texts().contains(tr("menu.choose_title")));
        click(fighter.x(), fighter.y());
        press(tr("menu.back_to_classes"));
        assertTrue(texts().contains(tr("menu.choose_title")));

        // Choosing takes two presses. Only Confirm sends choose_class, after which the picker's
        // Choose button is gone.
        assertTrue(press(tr("menu.choose")).isEmpty(), "the first click only asks to confirm");
        assertFalse(data().hasClass());
        assertTrue(press(tr("menu.confirm")).contains(msg("chose_class", "Fighter")));
        assertEquals("fighter", data().classId);
        assertTrue(texts().contains(tr("menu.tree_title", "Fighter")));
        assertFalse(texts().contains(tr("menu.choose")));
    }

    @Test
    void nodesShowTheirStateAndUnlockSendsUnlockNode() {
        run("/rpgclass admin set Dev fighter", "key key.tensura_classes.open");
        Map<String, List<String>> p = panels();
        assertEquals("AVAILABLE", state(p.get("Cleave")));
        assertEquals("AVAILABLE", state(p.get("Second Wind")));
        assertEquals("NEED_PARENT", state(p.get("Action Surge")));
        assertEquals("NEED_LEVEL", state(p.get("Plate Drill")));
        assertTrue(p.get("Cleave").contains(tr("menu.claim")));

        GuiGraphics.Image hub = images("node_ring").get(0);
        run("drag 200 126 240 126");
        // A drag of 40 pixels moves the first ring by exactly 40. After the scroll zoom, R
        // restores a record equal to the original, with the same position and size.
        assertEquals(hub.x() + 40, images("node_ring").get(0).x(), "dragging pans the tree");
        run("scroll 240 126 1");
        assertTrue(images("node_ring").get(0).width() > hub.width(), "the wheel zooms");
        run("key r");
        assertEquals(hub, images("node_ring").get(0), "R recenters");

        select("Second Wind");
        assertTrue(press(tr("menu.unlock", 1)).contains(msg("unlocked", "Second Wind")));
        assertTrue(texts().contains(tr("state.unlocked")));
        assertFalse(texts().contains(tr("menu.unlock", 1)));
        // "Nodes 2" counts the class root unlocked on choosing plus Second Wind.
        assertTrue(run("/rpgclass info").get(0).contains("Nodes 2"));

        run("/rpgclass admin level Dev 4");
        ProgressionTest.stats("fighter_champion");
        for (String n : List.of("fighter_cleave", "fighter_action_surge", "fighter_champion")) send("unlock_node", n);
        // Sends the negative of the available points so the balance becomes 0, which forces
        // Toughness into NEED_POINTS.
        run("/rpgclass admin points Dev -" + data().availablePoints());
        p = panels();
        assertEquals("UNLOCKED", state(p.get("Cleave")));
        assertEquals("NEED_POINTS", state(p.get("Toughness")));
        assertEquals("NEED_REQUIREMENTS", state(p.get("Weapon Master")));
        assertEquals("NEED_PARENT", state(p.get("Brawler")));
        assertEquals("NEED_LEVEL", state(p.get("Finisher")));
        assertEquals("SEALED", state(p.get("Battle Master")));
        select("Toughness");
        // The unlock button still draws for a node lacking points, but pressing it prints nothing
        // and leaves the node locked.
        assertTrue(press(tr("menu.unlock", 1)).isEmpty(), "a disabled button sends nothing");
        assertFalse(data().unlocked.contains("fighter_toughness"));
    }

    @Test
    void aGunslingerCarryingTheKitsCartridgesUnlocksMarksman() {
        run("/rpgclass admin set Dev gunslinger", "/rpgclass admin level Dev 4", "key key.tensura_classes.open");
        // Deadeye Shot is unlocked first, before Marksman is checked.
        select("Deadeye Shot");
        press(tr("menu.unlock", 1));
        select("Marksman");
        // The 16 cartridges counted here come from the kit handed out by admin set, so no give
        // command is used.
        assertTrue(texts().contains("✔ " + Component.translatable("tensura.evolution.requirement.carry", 16, "Paper Cartridge").getString()), texts()::toString);
        assertTrue(press(tr("menu.unlock", 1)).contains(msg("unlocked", "Marksman")));
    }

    @Test
    void panelsShowRewardsRequirementsAndTheTracker() {
        run("/rpgclass admin set Dev fighter", "/rpgclass admin level Dev 4", "key key.tensura_classes.open");
        List<String> left = texts();
        // The left panel shows level 4 of 20, the unspent points, the trial label and an unmet 3k
        // aura requirement.
        assertTrue(left.containsAll(List.of(tr("menu.level", 4, 20), tr("menu.points", data().availablePoints()), tr("menu.trial", 5), "✘ " + tr("req.aura", "3k"))), left::toString);
        Map<String, String> p = new HashMap<>();
        // Each panel is joined with spaces, so a reward list reads as "• a • b" and a requirement
        // as "✔ text" or "✘ text".
        panels().forEach((k, v) -> p.put(k, String.join(" ", v)));
        assertTrue(p.get("Toughness").contains("• +4 Max Health • " + tr("perk.damage_reduction", "5%")), p.get("Toughness"));
        assertTrue(p.get("Champion").contains("• +10% Attack Damage"));
        assertTrue(p.get("Champion").contains("• 1x Iron Axe " + tr("menu.exclusive")));
        assertTrue(p.get("Commander").contains("• " + tr("perk.aura", "Resistance")));
        assertTrue(p.get("Plate Drill").contains("• " + tr("reward.item", 1, "Iron Chestplate")));
        assertTrue(p.get("Plate Drill").contains("✔ " + tr("req.level", 3)));
        assertTrue(p.get("Indomitable").contains("• " + tr("perk.undying", 600) + " • " + tr("reward.effect", "Strength")));
        assertTrue(p.get("Indomitable").contains("✘ " + tr("req.level", 20)));
        // Weapon Master's list starts with the met level 4 requirement and then at least one unmet
        // requirement.
        assertTrue(p.get("Weapon Master").contains(tr("menu.requirements") + " ✔ " + tr("req.level", 4) + " ✘ "), p.get("Weapon Master"));
    }

    @Test
    void spellbookListsClassSpellsAndLearnsOnlyAvailableOnes() {
        run("/rpgclass admin set Dev wizard");
        // Affinity is set straight on the class data, so spells of other elements show the
        // element-locked status and clicking one sends nothing.
        data().affinity = "EARTH";
        run("key key.tensura_classes.open");
        press(tr("menu.spellbook"));
        assertTrue(texts().contains(tr("menu.spellbook_title")));
        assertTrue(texts().stream().anyMatch(s -> s.startsWith("Spells 0 / ")));
        GuiGraphics.Text locked = text(tr("spell_status.element"));
        assertTrue(click(locked.x(), locked.y()).isEmpty(), "a row of a locked element sends nothing");
        List<GuiGraphics.Text> rows = drawn();
        GuiGraphics.Text chip = text(tr("spell_status.available"));
        // A spell's name is drawn two texts before its status chip in draw order.
        String name = rows.get(rows.indexOf(chip) - 2).text();
        assertTrue(click(chip.x(), chip.y()).contains(msg("spell_learned", name)));
        assertEquals(1, data().learnedSpells.size());
        // The chip at the same height turns to learned, and the counter goes from 0 to 1.
        assertTrue(drawn().stream().anyMatch(t -> t.text().equals(tr("spell_status.learned")) && t.y() == chip.y()));
        assertTrue(texts().stream().anyMatch(s -> s.startsWith("Spells 1 / ")));
        run("key escape");
        // Escape closes the spellbook first and keeps the tree open.
        assertInstanceOf(ClassTreeScreen.class, game().mc.screen, "Escape closes the spellbook first");
        assertFalse(texts().contains(tr("spell_status.learned")));
    }

    @Test
    void tensuraMenuTabTakesTheSecondTabAndOpensTheTree() {
        run("key key.tensura_classes.open");
        press(tr("menu.back"));
        SimpleScreen menu = assertInstanceOf(SimpleScreen.class, game().mc.screen);
        // The cast fails if the menu holds any widget other than a SimpleButton.
        List<SimpleButton> tabs = menu.children().stream().map(SimpleButton.class::cast).toList();
        List<SimpleButton> ours = tabs.stream().filter(b -> b instanceof ClassTabButton).toList();
        assertEquals(1, ours.size());
        // Five tabs, one of them the class tab, shows the class tab replaced a tab rather than
        // adding one.
        assertEquals(5, tabs.size(), "the class tab replaced a tab");
        // The class tab sits 26 pixels below the topmost tab, in the second slot, aligned with the
        // first tab's x.
        assertEquals(tabs.stream().mapToInt(SimpleButton::getY).min().getAsInt() + 26, ours.get(0).getY());
        assertEquals(tabs.get(0).getX(), ours.get(0).getX());
        // Clicks 5 pixels inside the tab's corner so the click lands within it.
        click(ours.get(0).getX() + 5, ours.get(0).getY() + 5);
        assertInstanceOf(ClassTreeScreen.class, game().mc.screen);
    }
}
