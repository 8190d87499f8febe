/*
 * Exercises hiring, ordering and training adventurers, the guides and their dialogue, FTB Quests
 * hooks, NPC renderers, hire price and party capacity, roster refresh, and the party request flow.
 * One quest chapter is written to the config directory and reloaded once before all tests. Each
 * test starts from TestGame.reset(). The tests drive the game through text commands and read back
 * its output lines, using small helpers that pull ids from "Summoned" and "[click]" lines. Fees
 * are read through coin counts at 100 bronze per gold and 10 per silver.
 */
package com.selterel;

import static com.selterel.TestGame.game;
import static com.selterel.TestGame.run;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /party and recruits, guides, quest hooks, NPC renderers; then hire price and capacity, roster upsert, request flow. */
class PartyTest {
    /**
     * The q tags name the game events that complete each quest. q2 depends on q1, so hiring
     * completes it only after a guide has been met.
     */
    static final String BOOK = """
            { filename: "sd_01_start", title: "Beginnings", quests: [
                { id: "q1", title: "Meet a Guide", tags: ["sd:guide_any"], tasks: [{ id: "t1", type: "custom" }] }
                { id: "q2", title: "Hire an Adventurer", dependencies: ["q1"], tasks: [{ id: "t2", type: "custom", tags: ["sd:recruit"] }] }
                { id: "q3", title: "Meet Shizu", tags: ["sd:meet_shizu"], tasks: [{ id: "t3", type: "custom" }] }
                { id: "q4", title: "Beast Hunter", tags: ["sd:beasts_1"], tasks: [{ id: "t4", type: "custom" }] }
                { id: "q5", title: "Dragon Slayer", tags: ["sd:true_dragons_1"], tasks: [{ id: "t5", type: "custom" }] }
            ] }""";

    /**
     * Builds the expected text from the same translation keys the party messages use.
     */
    static String party(String key, Object... args) {
        return Component.translatable("tensura_classes.party." + key, args).getString();
    }

    static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    /** The UUID a summon printed. */
    static String summoned(List<String> out) {
        // The id is the third space-separated word of the first "Summoned " line.
        return out.stream().filter(l -> l.startsWith("Summoned ")).findFirst().orElseThrow().split(" ")[2];
    }

    /** The first word after a click command's prefix, e.g. the id of "[click] /party hire <id>". */
    static String click(List<String> out, String prefix) {
        // The 8 skips "[click] ". For "[click] /party hire abc 1" with prefix "/party hire " this
        // returns "abc". The error carries the whole output when no line matches.
        return out.stream().filter(l -> l.startsWith("[click] " + prefix)).findFirst().orElseThrow(() -> new AssertionError(out))
                .substring(8 + prefix.length()).split(" ")[0];
    }

    /** A hired adventurer of Dev's new party "Heroes" (Dev gets 5 gold first). */
    static String hired() {
        // The adventurer's fee is paid from 5 gold, and the tick lets it spawn before the hire
        // command looks it up.
        String a = summoned(run("/ftbteams party create Heroes", "give tensura:gold_coin 5", "summon tensura_classes:adventurer 0 64 3", "tick 1"));
        assertTrue(has(run("/party hire " + a), "joined the party"));
        return a;
    }

    @BeforeAll
    static void questBook() throws Exception {
        // The chapter file name matches the filename key inside BOOK. The reload reports one
        // chapter, which confirms that the file parsed.
        Path dir = game().configDir.resolve("ftbquests/quests/chapters");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("sd_01_start.snbt"), BOOK);
        assertTrue(run("/ftbquests reload").contains("[chat] Quests reloaded: 1 chapters"));
    }

    @BeforeEach
    void fresh() {
        TestGame.reset();
    }

    @Test
    void hireOrdersMenuAndRoster() {
        assertTrue(has(run("/party"), "[suggest] /party roster"));
        String a = summoned(run("summon tensura_classes:adventurer 0 64 3", "tick 1"));
        List<String> menu = run("interact " + a);
        // Without a party the menu suggests creating one. Hiring then fails first for want of a
        // party, then for want of the 3-silver fee.
        assertTrue(has(menu, "My fee is 3 silver") && menu.contains("[suggest] /ftbteams party create "), menu::toString);
        assertTrue(run("/party hire " + a).contains("[chat] " + party("need_party")));
        run("/ftbteams party create Heroes");
        assertTrue(run("/party hire " + a).contains("[chat] " + party("cannot_afford", "3 silver")));
        assertTrue(has(run("give tensura:silver_coin 15", "/party hire " + a), "hired by Dev"));
        // 15 silver less the 3-silver fee leaves 12.
        assertEquals(12, ProgressionTest.count("tensura:silver_coin"));
        assertTrue(run("interact " + a).contains("[click] /party order " + a + " stay"), "the own party's control row");
        assertTrue(has(run("/party train"), "[click] /party assign " + a + " wizard"), "train: the recruit in view");
        assertTrue(has(run("/party assign " + a + " rogue", "/party assign " + a + " fighter"), "of level 1."), "a new class at level 1");
        assertTrue(has(run("hold minecraft:iron_sword", "/party give " + a), "now holds Iron Sword"));
        // After "stay" the adventurer keeps its x near 0 while the player moves 20 blocks away.
        // After "follow" it comes within 6 blocks and goes along to the Nether.
        run("/party order " + a + " stay", "tp 20 64 0", "tick 100");
        assertEquals(0, game().entity(a).getX(), 1, "stays");
        run("/party order " + a + " follow", "tick 100");
        assertTrue(game().entity(a).distanceTo(game().player) < 6, "follows");
        assertTrue(has(run("travel minecraft:the_nether", "inspect " + a), "in minecraft:the_nether"), "comes along to the Nether");
        // The roster survives a reload. One member gives the party a capacity of 4.
        List<String> roster = run("reload", "/party roster");
        assertTrue(roster.contains("[click] /party classes " + a) && has(roster, "Heroes: 1 / 4"), roster::toString);
        assertTrue(has(run("tp 40 64 40", "/party recall"), party("recalled", 1)));
        assertTrue(has(run("/party dismiss " + a, "/party roster"), party("roster_empty")));
    }

    @Test
    void killsLevelUpAndDeath() {
        // Two zombies over 3000 ticks are enough for the hired adventurer to level up and use a
        // class ability. Its death then removes it from the roster.
        String a = hired();
        run("summon minecraft:zombie 4 64 4", "summon minecraft:zombie -4 64 4");
        List<String> fight = run("tick 3000");
        assertTrue(has(fight, "reached level 2!"), fight::toString);
        assertTrue(has(run("/party roster"), "Lv 2"));
        assertTrue(has(run("inspect " + a), "cd:"), "a class ability was used (its cooldown is set)");
        run("kill " + a);
        assertTrue(has(run("/party roster"), "Heroes: 0 / 4"));
    }

    @Test
    void adventurerNearAVillage() {
        // After 6000 ticks near three villagers an adventurer has appeared, and it answers an open
        // request with a hire link.
        run("summon minecraft:villager 5 64 5", "summon minecraft:villager -5 64 5", "summon minecraft:villager 5 64 -5", "tick 6000");
        List<String> out = run("/ftbteams party create Heroes", "/party request any");
        assertTrue(has(out, "answers the request") && has(out, "[click] /party hire "), out::toString);
    }

    @Test
    void guideTalksHiresAndAppears() {
        List<String> greet = run("/guide");
        // Calling a guide completes the "guide_any" quest. The guide's id is then read from its
        // talk link.
        assertTrue(greet.contains("[ftbquests] Quest completed: Meet a Guide"), greet::toString);
        String g = click(greet, "/guide talk ");
        assertTrue(has(run("/guide talk " + g + " lore"), "Adventurers wander near villages"));
        assertTrue(has(run("/guide talk " + g + " hint"), "choose a class"));
        // "next" names the next quest in the book, q2, which depends on the guide quest just
        // completed.
        assertTrue(has(run("/guide talk " + g + " next"), "Beginnings › Hire an Adventurer"), "the next quest of the book");
        // Hiring through a guide costs 2 silver.
        assertTrue(run("/guide hire " + g).contains("[chat] " + party("cannot_afford", "2 silver")));
        assertTrue(has(run("give tensura:silver_coin 2", "/guide hire " + g), "an adventurer looking for work"));
        // An all-zero id matches no nearby guide, so the answer is "too far".
        assertTrue(has(run("/guide talk 00000000-0000-0000-0000-000000000000 lore"), "too far"));
        // The End has no guide. In the Nether one named Ignis appears after some ticks.
        assertTrue(has(run("travel minecraft:the_end", "/guide"), "No guide watches"));
        List<String> nether = run("travel minecraft:the_nether", "tick 400", "/guide");
        assertTrue(has(nether, "Ignis"), nether::toString);
    }

    @Test
    void questHooks() {
        // Meeting Shizu and killing the two bosses complete their tagged quests. The final hire
        // completes q2 only because "/guide" ran first and met its dependency.
        assertTrue(run("interact " + summoned(run("summon tensura_legends:shizu"))).contains("[ftbquests] Quest completed: Meet Shizu"));
        assertTrue(run("kill " + summoned(run("summon tensura_shinobi:kurama"))).contains("[ftbquests] Quest completed: Beast Hunter"));
        assertTrue(run("kill " + summoned(run("summon tensura_legends:veldora_dragon"))).contains("[ftbquests] Quest completed: Dragon Slayer"));
        String a = summoned(run("/ftbteams party create Heroes", "/guide", "give tensura:gold_coin 1", "summon tensura_classes:adventurer 0 64 3", "tick 1"));
        assertTrue(run("/party hire " + a).contains("[ftbquests] Quest completed: Hire an Adventurer"), "its dependency is met now");
    }

    @Test
    void renderers() {
        String a = summoned(run("summon tensura_classes:adventurer 0 64 3", "tick 1"));
        // The adventurer is drawn as a player model. The overworld guide uses the default wide
        // skin; the Nether guide uses its own texture with an idle animation.
        assertTrue(has(run("render " + a), "by NpcRenderer, "), "a player model with the default skin of its UUID");
        String rowan = click(run("/guide"), "/guide talk ");
        assertTrue(run("render " + rowan).contains("Rendered tensura_classes:guide by GuideRenderer: [entity_cutout_no_cull minecraft:textures/entity/player/wide/steve.png]"));
        String ignis = click(run("travel minecraft:the_nether", "tick 400", "/guide"), "/guide talk ");
        List<String> geo = run("render " + ignis);
        assertTrue(geo.contains("Rendered tensura_classes:guide by GuideRenderer: [entity_cutout_no_cull tensura_classes:textures/entity/guide.png]")
                && has(geo, "animationName=idle"), geo::toString);
    }

    @Test
    void hirePriceAndCapacity() {
        // 9 gold is 900 bronze. Four level-1 hires at 25 + 5 = 30 bronze each cost 120, leaving
        // 780, which is counted across all coin kinds since change is paid out.
        run("/ftbteams party create Heroes", "give tensura:gold_coin 9");
        List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < 5; i++) ids.add(summoned(run("summon tensura_classes:adventurer " + i + " 64 3")));
        run("tick 1");
        for (int i = 0; i < 4; i++) assertTrue(has(run("/party hire " + ids.get(i)), "joined"));
        assertEquals(900 - 4 * 30, 100 * ProgressionTest.count("tensura:gold_coin") + 10 * ProgressionTest.count("tensura:silver_coin")
                + ProgressionTest.count("tensura:bronze_coin"), "level 1: 25 + 5 bronze each, change given");
        // With one member the party is full at 4. An already hired adventurer is refused, as is
        // hiring from 40 blocks away.
        assertTrue(run("/party hire " + ids.get(4)).contains("[chat] " + party("full", 4)));
        assertTrue(run("/party hire " + ids.get(0)).contains("[chat] " + party("already_hired")));
        assertTrue(has(run("tp 40 64 0", "/party hire " + ids.get(4)), party("too_far")));
    }

    @Test
    void rosterUpsert() {
        String a = hired();
        // Reassigning the class and changing dimension still leave one roster entry, showing the
        // new class.
        run("/party assign " + a + " wizard", "/party assign " + a + " fighter", "tick 200", "travel minecraft:the_nether");
        List<String> roster = run("/party roster");
        assertTrue(has(roster, "Heroes: 1 / 4") && has(roster, "Fighter"), "one entry, refreshed: " + roster);
        assertTrue(has(run("/party order " + a + " stay"), party("stay")));
    }

    @Test
    void requestFlow() {
        // A request needs a party first. The banner reaches Alex, who is not a member, and gives
        // only outsiders an [Apply] link.
        assertTrue(run("/party request any").contains("[chat] " + party("need_party")));
        run("/ftbteams party create Wolves", "login Alex");
        List<String> banner = run("/party request any 0 1");
        String req = click(banner, "/party apply ");
        assertTrue(has(banner, "[chat @Alex]") && banner.stream().filter(l -> l.startsWith("[click]")).count() == 1, "only outsiders get [Apply]");
        // The party must wait 120 seconds between requests. The "tick 2400" further down waits
        // them out.
        assertTrue(has(run("/party request any"), "Wait 120 seconds"));
        // An unknown request id is reported as expired.
        assertTrue(has(run("as Alex /party apply 999"), party("request_expired")));
        run("/rpgclass admin set Alex fighter");
        List<String> applied = run("as Alex /party apply " + req);
        assertTrue(applied.contains("[click] /party accept " + req + " Alex") && has(applied, party("applied_sent")), applied::toString);
        // Alex is not a member and cannot accept his own application. Dev accepts it, and Alex
        // joins through FTB Teams.
        assertTrue(has(run("as Alex /party accept " + req + " Alex"), party("request_expired")), "not a member");
        assertTrue(has(run("/party accept " + req + " Alex", "as Alex /ftbteams party join Wolves"), "Alex joined Wolves"));
        // Two members raise the capacity to 6.
        assertTrue(has(run("/party roster"), "0 / 6"), "two members: capacity 6");
        List<String> merc = run("tick 2400", "/party request wizard 500 3", "tick 820");
        assertTrue(has(merc, "answers the request: Wizard Lv 3"), merc::toString);
        String m = click(merc, "/party hire ");
        Entity e = game().entity(m);
        run("tp " + e.getX() + " " + e.getY() + " " + e.getZ()); // it may have wandered off while the request stood
        // The mercenary's base fee of 120 bronze is raised by a quarter, 120 * 1.25 = 150, shown
        // as 1 gold, 5 silver. Dev has no coins left, so the hire is refused.
        assertTrue(run("/party hire " + m).contains("[chat] " + party("cannot_afford", "1 gold, 5 silver")),
                "a mercenary costs a quarter more than its 120");
        // Alex now shares the party's request cooldown.
        assertTrue(has(run("as Alex /party request any"), "Wait"), "the cooldown is the party's");
    }
}
