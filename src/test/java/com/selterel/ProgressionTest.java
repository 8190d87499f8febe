/*
 * Checks class choice, node unlocking and requirement evaluation. The server is driven through the
 * same ActionPayload packets the Class Tree screen sends and through chat commands, and the tests
 * then read back the player's class data, inventory, attributes and skills. The static helpers
 * here are reused by ScreenTest and SkillsTest. They look up the player through TestGame.game() on
 * every call, because the ServerPlayer instance can change, as SkillsTest shows after a death.
 * Requirements are checked both through the unlock flow and directly, by parsing requirement JSON
 * with Gson and passing it to Requirements.evaluate.
 */
package com.selterel;

import static com.selterel.StartTest.msg;
import static com.selterel.TestGame.game;
import static com.selterel.TestGame.run;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.logic.ClassLogic.NodeState;
import com.selterel.logic.Requirements;
import com.selterel.net.ActionPayload;
import com.selterel.progression.rpg.Rpg;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Choosing a class and unlocking nodes, through the screen's payloads and the commands (class XP: XpTest). */
class ProgressionTest {
    /**
     * Not cached, because a respawn yields a new ServerPlayer and a stored reference would point
     * at the dead one.
     */
    static ServerPlayer sp() {
        return game().player;
    }

    static PlayerClassData data() {
        return ClassLogic.data(sp());
    }

    /** Sends an action from the client as the Class Tree screen does, returning what was printed. */
    static List<String> send(String action, String arg) {
        // The packet travels from client to server, so the returned lines are the server's replies
        // as printed chat or action-bar text. An empty list means nothing was printed, which the
        // tests use to show a silent refusal or a click that sent nothing.
        return TestGame.capture(() -> PacketDistributor.sendToServer(new ActionPayload(action, arg)));
    }

    static int count(String itemId) {
        // Walks every slot of the inventory container and adds up the stack sizes of the item, so
        // split stacks are totalled: 16 in one slot and 4 in another give 20.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        int n = 0;
        for (int i = 0; i < sp().getInventory().getContainerSize(); i++)
            if (sp().getInventory().getItem(i).is(item)) n += sp().getInventory().getItem(i).getCount();
        return n;
    }

    static IExistence existence() {
        return TensuraStorages.getExistenceFrom(sp());
    }

    /** Meets the rpg_stat requirements progression adds (ClassDefsMixin: a subclass root needs 3 of its secondary stat, a capstone
     *  55 primary and 28 secondary; RpgClassMixin: a band per level gate) as a player does: Tensura Evolution's status points,
     *  which follow the class level every 40 ticks, spent on the stats still short. */
    static void stats(List<ClassDefs.Requirement> reqs) {
        // Keeps only rpg_stat requirements whose effective value is below the target. A need of 3
        // with 1 effective is kept, and a need already met is dropped.
        List<ClassDefs.Requirement> missing = reqs.stream().filter(r -> "rpg_stat".equals(r.type) && Rpg.effective(sp(), r.id) < r.num()).toList();
        // Waits 47 ticks, at least one 40-tick status-point update, only when something is short,
        // so the points exist before they are spent.
        if (!missing.isEmpty()) run("tick 47");
        // Spends exactly the shortfall, truncated to a whole number: a need of 55 with 40
        // effective sends "stat <id> 15".
        for (ClassDefs.Requirement r : missing) run("stat " + r.id + " " + (long) (r.num() - Rpg.effective(sp(), r.id)));
    }

    static void stats(String node) {
        stats(ClassDefs.node(node).requires);
    }

    @BeforeEach
    void fresh() {
        TestGame.reset();
    }

    @Test
    void chooseClassGivesLevelKitModifiersOnce() {
        // The first choice sets level 1, adds the class's own id to the unlocked set and hands out
        // the kit, so exactly one iron sword is expected.
        assertTrue(send("choose_class", "fighter").contains(msg("chose_class", "Fighter")));
        assertEquals(1, data().level);
        assertTrue(data().unlocked.contains("fighter"));
        assertEquals(1, count("minecraft:iron_sword"));
        // The per-level growth is read from the modifier stored under the "class_add_value" id,
        // which is 1.0 at level 1.
        AttributeModifier health = sp().getAttribute(Attributes.MAX_HEALTH).getModifier(ClassLogic.rl("class_add_value"));
        assertEquals(1.0, health.amount(), 1e-9, "per-level growth at level 1");
        // A second choose_class is refused while a class is held, and the class stays fighter.
        assertTrue(send("choose_class", "wizard").contains(msg("already_has_class")));
        assertEquals("fighter", data().classId);

        run("/rpgclass reset");
        // An unknown class id prints nothing and leaves the player classless.
        assertTrue(send("choose_class", "nobody").isEmpty());
        assertFalse(data().hasClass());
        send("choose_class", "fighter");
        // The player's own reset does not hand the kit out again, so the count stays at 1. An
        // admin reset clears that record, and the new kit joins the sword still carried, giving 2.
        assertEquals(1, count("minecraft:iron_sword"), "the kit is kept claimed across a reset");
        run("/rpgclass admin reset Dev", "/rpgclass admin set Dev fighter");
        assertEquals(2, count("minecraft:iron_sword"), "an admin reset clears the claimed kits");
    }

    @Test
    void unlockNodeStatesAndRewards() {
        run("/rpgclass admin set Dev fighter");
        ClassDefs.Node wizardNode = ClassDefs.CLASSES.get("wizard").nodes.get(1);
        // Each refusal reason is reached in turn: a node of another class, a node whose parent is
        // locked, and a node above the current level.
        assertTrue(send("unlock_node", wizardNode.id).contains(msg("cannot_unlock.wrong_class")));
        assertTrue(send("unlock_node", "fighter_action_surge").contains(msg("cannot_unlock.need_parent")));
        assertTrue(send("unlock_node", "fighter_plate").contains(msg("cannot_unlock.need_level")));

        assertTrue(send("unlock_node", "fighter_cleave").contains(msg("unlocked", "Cleave")));
        assertTrue(SkillAPI.getSkillsFrom(sp()).getSkill(Requirements.skill("tensura_classes:cleave")).isPresent());
        // Unlocking Cleave granted its skill, and a repeat unlock is refused as already unlocked.
        assertTrue(send("unlock_node", "fighter_cleave").contains(msg("cannot_unlock.unlocked")));
        assertTrue(send("unlock_node", "fighter_second_wind").contains(msg("unlocked", "Second Wind")));
        run("/rpgclass admin level Dev 2");
        send("unlock_node", "fighter_action_surge");
        // After these unlocks at level 2, Toughness is refused for lack of points.
        assertTrue(send("unlock_node", "fighter_toughness").contains(msg("cannot_unlock.need_points")));

        // Level 3 opens Plate Drill, and 5 points pay for it and for Toughness.
        run("/rpgclass admin level Dev 3", "/rpgclass admin points Dev 5");
        send("unlock_node", "fighter_plate");
        assertEquals(1, count("minecraft:iron_chestplate"));
        assertEquals(2.0, sp().getAttributeValue(Attributes.ARMOR), 1e-9);
        send("unlock_node", "fighter_toughness");
        assertEquals(0.05, data().perk("damage_reduction"), 1e-9);
        // Champion is a subclass root and carries rpg_stat requirements, so stats are raised
        // first.
        stats("fighter_champion");
        assertTrue(send("unlock_node", "fighter_champion").contains(msg("chose_subclass", "Champion")));
        assertEquals("champion", data().subclassId);
        assertTrue(sp().getAttribute(Attributes.ATTACK_DAMAGE).getModifier(ClassLogic.rl("class_add_multiplied_base")) != null);
        // Once one subclass is chosen, a sibling subclass root is sealed.
        assertTrue(send("unlock_node", "fighter_battle_master").contains(msg("cannot_unlock.sealed")));

        run("/rpgclass admin level Dev 4");
        // At level 4, Weapon Master waits only on learning physical_attack_resistance. The state
        // is checked both through ClassLogic.state and through the payload's reply.
        assertEquals(NodeState.NEED_REQUIREMENTS, ClassLogic.state(sp(), data(), ClassDefs.node("fighter_weapon_master")));
        assertTrue(send("unlock_node", "fighter_weapon_master").contains(msg("cannot_unlock.need_requirements")));
        run("learn tensura:physical_attack_resistance");
        assertEquals(NodeState.AVAILABLE, ClassLogic.state(sp(), data(), ClassDefs.node("fighter_weapon_master")));

        run("/rpgclass reset");
        // A reset takes back the skills that nodes granted, but node items stay claimed: unlocking
        // Plate Drill again still leaves one chestplate.
        assertTrue(SkillAPI.getSkillsFrom(sp()).getSkill(Requirements.skill("tensura_classes:cleave")).isEmpty(), "granted skills are forgotten");
        run("/rpgclass admin set Dev fighter", "/rpgclass admin level Dev 3", "/rpgclass admin points Dev 5");
        send("unlock_node", "fighter_plate");
        assertEquals(1, count("minecraft:iron_chestplate"), "node items are given once");
    }

    static ClassDefs.Requirement req(String json) {
        // The tests write unquoted keys and single-quoted strings, which Gson's lenient parsing
        // accepts.
        return new Gson().fromJson(json, ClassDefs.Requirement.class);
    }

    static boolean met(String json) {
        return Requirements.evaluate(sp(), data(), req(json)).met();
    }

    @Test
    void everyRequirementTypeAgainstThePlayersState() {
        run("/rpgclass admin set Dev fighter");
        IExistence ex = existence();
        ex.setBaseMagicule(100);
        ex.setBaseAura(100);
        assertFalse(met("{type:ep,value:100000}"));
        // With only 100 aura, raising magicule to 200000 meets the ep requirement of 100000, while
        // aura 100 stays below 150000.
        ex.setBaseMagicule(200000);
        assertTrue(met("{type:ep,value:100000}"));
        assertTrue(met("{type:magicule,value:150000}"));
        assertFalse(met("{type:aura,value:150000}"));
        assertFalse(met("{type:boss,value:1}"));
        LivingEntity wither = (LivingEntity) game().summon("minecraft:wither", null);
        game().kill(wither);
        // Killing a wither is what satisfies the boss requirement of 1.
        assertTrue(met("{type:boss,value:1}"));
        assertTrue(met("{type:physical_body}"));
        assertFalse(met("{type:ability,id:'tensura:magic_sense'}"));
        run("learn tensura:magic_sense");
        assertTrue(met("{type:ability,id:'tensura:magic_sense'}"));
        // The ability is learned but not mastered, so mastered:true stays unmet.
        assertFalse(met("{type:ability,id:'tensura:magic_sense',mastered:true}"));
        assertFalse(met("{type:carry,item:'minecraft:bone',count:4}"));
        run("give minecraft:bone 4");
        assertTrue(met("{type:carry,item:'minecraft:bone',count:4}"));
        assertFalse(met("{type:consume,item:'minecraft:ender_pearl',count:2}"));
        run("give minecraft:ender_pearl 3");
        // With 3 pearls, the need of 2 is met and 2 are taken, leaving 1. The next evaluation is
        // still met with only 1 left, so a met offering is not demanded again.
        assertTrue(met("{type:consume,item:'minecraft:ender_pearl',count:2}"));
        assertEquals(1, count("minecraft:ender_pearl"), "an offering is consumed once met");
        assertTrue(met("{type:consume,item:'minecraft:ender_pearl',count:2}"));
        assertFalse(met("{type:subclass_signature_mastered}"));
    }

    static String bar(String key, Object... args) {
        // Turns an expected chat line from msg into the same text marked as an action-bar line.
        return msg(key, args).replace("[chat]", "[actionbar]");
    }

    @Test
    void alignmentOpensNodes() {
        // Paladin at level 2 with an evil alignment: Smite is refused, then opens under a neutral
        // alignment.
        run("/rpgclass admin set Dev paladin", "/rpgclass admin level Dev 2", "alignment evil");
        assertTrue(send("unlock_node", "paladin_smite").contains(msg("cannot_unlock.need_requirements")), "not evil");
        run("alignment neutral");
        assertTrue(send("unlock_node", "paladin_smite").contains(msg("unlocked", "Divine Smite")));
        run("/rpgclass admin level Dev 3");
        stats("paladin_devotion");
        // Devotion stays refused while neutral and is chosen once the alignment is good.
        assertTrue(send("unlock_node", "paladin_devotion").contains(msg("cannot_unlock.need_requirements")), "good only");
        run("alignment good");
        assertTrue(send("unlock_node", "paladin_devotion").contains(msg("chose_subclass", "Oath of Devotion")));
    }
}
