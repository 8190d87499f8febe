/*
 * Checks hard mode, Ice and Fire creatures and weapons, Epic Fight stamina and animations, and
 * Iron's Artifice firearms through the shared TestGame harness. Each test starts from
 * TestGame.reset, summons or drives entities, advances time with textual "tick" commands passed to
 * run, then reads back attribute modifiers, existence EP, races, learned skills, stamina or weapon
 * categories. The static helpers at the top wrap the lookups the assertions repeat. Several tests
 * switch a setting with TestGame.config just around a summon or a stretch of ticks and switch it
 * back at once, so the setting covers only the steps in between.
 */
package com.selterel;

import static com.selterel.StartTest.msg;
import static com.selterel.TestGame.game;
import static com.selterel.TestGame.run;
import static org.junit.jupiter.api.Assertions.*;

import com.selterel.logic.ClassLogic;
import com.selterel.logic.Requirements;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem.WeaponCategories;

/** Hard mode, Ice and Fire, Epic Fight and Iron's Artifice. */
class CompatTest {
    static ServerPlayer sp() { return game().player; }
    static IExistence ex(LivingEntity e) { return TensuraStorages.getExistenceFrom(e); }
    static LivingEntity summon(String id, double z) { return (LivingEntity) game().summon(id, new Vec3(0, 64, z)); }
    /**
     * Looks in attack damage for "hard_damage" and in max health for any other id; a null result
     * means hard mode left the entity alone.
     */
    static AttributeModifier hard(LivingEntity e, String id) { return e.getAttribute(id.equals("hard_damage") ? Attributes.ATTACK_DAMAGE : Attributes.MAX_HEALTH).getModifier(ClassLogic.rl(id)); }
    /**
     * Only the path of each skill id is kept, so "tensura:haki" is compared as "haki".
     */
    static Set<String> skills(LivingEntity e) { return SkillAPI.getSkillsFrom(e).getLearnedSkills().stream().map(s -> s.getSkillId().getPath()).collect(Collectors.toSet()); }
    /**
     * Yields the race's registry path, or an empty string when the entity has no race.
     */
    static String race(LivingEntity e) { return RaceAPI.getRaceFrom(e).getRace().map(r -> RaceAPI.getRaceRegistry().getId(r.getRace()).getPath()).orElse(""); }
    /**
     * Ticks up to the entity's next multiple of every; e.g. tickCount 1250 with every 1200 runs
     * 1150 ticks, and an exact multiple runs a full period.
     */
    static void tickTo(LivingEntity e, int every) { run("tick " + (every - e.tickCount % every)); }
    /**
     * Rebuilds a chat message as the action-bar line the harness prints, by swapping the "[chat] "
     * prefix for "[actionbar] ".
     */
    static String bar(String key) { return "[actionbar] " + msg(key).substring("[chat] ".length()); }
    /**
     * Builds a one-item stack from the registry id and asks Epic Fight for its weapon category.
     */
    static WeaponCategories category(String id) { return EpicFightCapabilities.getItemStackCapability(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)))).getWeaponCategory(); }

    /** A dragon summoned at an age in days, as the console's summon does, 3 blocks ahead. */
    static LivingEntity age(String id, int days) {
        // The third space-separated word of the summon command's first output line identifies the
        // new entity for game().entity.
        return (LivingEntity) game().entity(run("summon " + id + " 0 64 3 age " + days).get(0).split(" ")[2]);
    }

    @BeforeEach
    void fresh() {
        // Game state and config from an earlier test would otherwise carry over.
        TestGame.reset();
    }

    @Test
    void hardModeMobGetsModifiersFullEnergyAndTierSkills() {
        LivingEntity z = summon("minecraft:zombie", 3);
        // The 50 health asserted below matches the zombie's 20 base health times 1 + 1.5.
        assertEquals(1.5, hard(z, "hard_health").amount(), 1e-9);
        assertEquals(1.0, hard(z, "hard_damage").amount(), 1e-9);
        assertEquals(1.0, z.getAttribute(TensuraAttributes.MAX_AURA).getModifier(ClassLogic.rl("hard_energy")).amount(), 1e-9);
        assertEquals(50, z.getHealth(), 1e-6);
        // With the hard_energy factor of 1.0, 15000 base magicule and 15000 base aura become
        // maxima of 30000 each, 60000 together.
        ex(z).setBaseMagicule(15000);
        ex(z).setBaseAura(15000);
        ex(z).setMagicule(0);
        run("tick 2");
        assertEquals(60000, ex(z).getEP(), 1e-6, "magicule and aura refilled to the doubled maxima");
        // The skill set granted for this EP tier.
        assertEquals(Set.of("physical_attack_resistance", "pain_resistance", "self_regeneration", "magic_sense"), skills(z));
    }

    @Test
    void hardModeRulesHostilityConfigAndCooldowns() {
        // Spiders count as monsters, while the wolf and the dragon get no hard-mode health.
        assertNotNull(hard(summon("minecraft:spider", 3), "hard_health"), "monster category");
        assertNull(hard(summon("minecraft:wolf", 4), "hard_health"));
        assertNull(hard(summon("iceandfire:fire_dragon", 5), "hard_health"));
        // Skills by EP are off while this zombie takes its first ticks, so even 1e6 magicule
        // grants nothing.
        TestGame.config("mobSkillsByEP", false);
        LivingEntity rich = summon("minecraft:zombie", 6);
        ex(rich).setBaseMagicule(1e6);
        run("tick 2");
        TestGame.config("mobSkillsByEP", true);
        assertTrue(skills(rich).isEmpty());
        SkillAPI.getSkillsFrom(rich).learnSkill(Requirements.skill("tensura:haki"));
        ManasSkillInstance haki = SkillAPI.getSkillsFrom(rich).getSkill(Requirements.skill("tensura:haki")).orElseThrow();
        // Starts Haki's cooldown at 100.
        haki.setCoolDown(100, 0);
        TestGame.config("mobCooldownSpeed", 3);
        run("tick 20");
        TestGame.config("mobCooldownSpeed", 1);
        // Twenty ticks are one second: 100 minus 1 minus 3 leaves 96.
        assertEquals(96, haki.getCoolDown(0), "ManasCore's 1 plus hard mode's 3 a second");
        // With hard mode off for the next second only the base 1 is taken, 96 to 95, and a zombie
        // summoned meanwhile keeps no modifier after hard mode is back on.
        TestGame.config("hardMode", false);
        run("tick 20");
        LivingEntity plain = summon("minecraft:zombie", 7);
        TestGame.config("hardMode", true);
        assertEquals(95, haki.getCoolDown(0));
        assertNull(hard(plain, "hard_health"));
    }

    @Test
    void iceAndFireCreaturesAndDragonsGetEpRaceAndSkills() {
        LivingEntity fire = summon("iceandfire:fire_dragon", 3);
        LivingEntity hippogryph = summon("iceandfire:hippogryph", 9);
        // Two ticks are not yet enough for the creature setup; the third applies EP, race and
        // skills.
        run("tick 2");
        assertTrue(skills(fire).isEmpty());
        run("tick 1");
        assertEquals(10000, ex(fire).getEP(), 1e-6);
        assertEquals(8000, ex(hippogryph).getEP(), 1e-6);
        assertEquals("dragonewt", race(fire));
        assertEquals(Set.of("dragon_eye", "dragon_ear", "dragon_skin", "flame_breath", "flame_attack_resistance"), skills(fire));

        // With magicule emptied and time run to the next 1200-tick boundary, only 4000 EP remains,
        // since the stage already applied is not refilled.
        ex(fire).setMagicule(0);
        tickTo(fire, 1200);
        assertEquals(4000, ex(fire).getEP(), 1e-6, "the same stage is not applied again");
        // A dragon 50 days old reaches a higher stage: true dragonewt with 400000 EP and no Haki
        // yet.
        LivingEntity older = age("iceandfire:fire_dragon", 50);
        run("tick 3");
        assertEquals(400000, ex(older).getEP(), 1e-6);
        assertEquals("true_dragonewt", race(older));
        assertTrue(skills(older).containsAll(List.of("scale_armor", "magic_sense", "physical_attack_resistance")));
        assertFalse(skills(older).contains("haki"));
    }

    @Test
    void dragonStageTableAndConfigOff() {
        // At 100 days an ice dragon becomes a divine dragon with 4e6 EP and ice skills in place of
        // fire ones.
        LivingEntity ice = age("iceandfire:ice_dragon", 100);
        // The lightning dragon summoned while the option is off stays without race or skills even
        // after three ticks with it back on.
        TestGame.config("iceAndFireDragons", false);
        LivingEntity off = summon("iceandfire:lightning_dragon", 6);
        TestGame.config("iceAndFireDragons", true);
        run("tick 3");
        assertEquals(4e6, ex(ice).getEP(), 1e-6);
        assertEquals("divine_dragon", race(ice));
        assertTrue(skills(ice).containsAll(List.of("ice_breath", "cold_resistance", "haki", "dragon_mode", "ultraspeed_regeneration")));
        assertFalse(skills(ice).contains("flame_breath"));
        assertTrue(skills(off).isEmpty());
        assertEquals("", race(off));
    }

    @Test
    void flightDrainsStaminaAndEpAddsStamina() {
        PlayerPatch<?> patch = EpicFightCapabilities.getPlayerPatch(sp());
        // Flight is refused until a bat form is active.
        assertTrue(run("fly").contains("Cannot fly"));
        run("effect tensura:bats_mode 60", "tick 10");
        assertTrue(run("fly").contains("Flying"), "a bat form flies");
        float full = patch.getStamina();
        run("tick 1");
        // Flight drains 0.05 stamina a tick standing still, 0.17 moving and 0.362 sprinting, i.e.
        // 0.12 and 0.192 more than still.
        assertEquals(full - 0.05, patch.getStamina(), 1e-4, "still");
        sp().setDeltaMovement(0.3, 0, 0);
        run("tick 1");
        assertEquals(full - 0.17, patch.getStamina(), 1e-4, "moving");
        sp().setSprinting(true);
        sp().setDeltaMovement(0.3, 0, 0);
        run("tick 1");
        sp().setSprinting(false);
        assertEquals(full - 0.362, patch.getStamina(), 1e-4, "sprinting");

        // Enough still ticks to take the rest of the stamina at 0.05 a tick, plus one to pass
        // zero, ends flight with the exhausted notice.
        assertTrue(run("tick " + (int) (patch.getStamina() / 0.05 + 1)).contains(bar("flight_exhausted")));
        assertFalse(sp().getAbilities().flying);
        // Forty ticks later the player is still grounded and the ready notice has not shown; it
        // shows after forty more.
        assertFalse(run("fly", "tick 40").contains(bar("flight_ready")));
        assertFalse(sp().getAbilities().flying, "grounded until half stamina");
        assertTrue(run("tick 40").contains(bar("flight_ready")));
        assertTrue(run("fly").contains("Flying"));

        // Base magicule and aura of 5e5 each make 1e6 EP: 15 + (6 - 2) * 15 = 75, read after the
        // next 40-tick boundary.
        ex(sp()).setBaseMagicule(5e5);
        ex(sp()).setBaseAura(5e5);
        tickTo(sp(), 40);
        assertEquals(75, patch.getMaxStamina(), 1e-6, "15 + (log10(1e6) - 2) * 15");
    }

    @Test
    void modWeaponsGetMovesetsAndSwordCastsPlayTechniques() {
        // Ticks first so the weapon mappings are in place before any category is read.
        run("tick 100");
        assertEquals(WeaponCategories.SWORD, category("iceandfire:dragonbone_sword"));
        assertEquals(WeaponCategories.SWORD, category("iceandfire:amphithere_macuahuitl"));
        assertEquals(WeaponCategories.DAGGER, category("iceandfire:stymphalian_bird_dagger"));
        assertEquals(WeaponCategories.GREATSWORD, category("iceandfire:troll_weapon_hammer"));
        assertEquals(WeaponCategories.AXE, category("iceandfire:dragonbone_axe"));
        assertEquals(WeaponCategories.TRIDENT, category("iceandfire:tide_trident"));
        // Tools, plain materials, the revolver and vanilla swords stay without a moveset.
        for (String none : List.of("iceandfire:dragonbone_pickaxe", "iceandfire:dragonbone", "irons_artifice:revolver", "minecraft:iron_sword"))
            assertEquals(WeaponCategories.NOT_WEAPON, category(none), none);
        // After the capability cache is cleared, ticking puts the mapping back.
        EpicFightCapabilities.ITEM_CAPABILITY_PROVIDER.clear();
        run("tick 100");
        assertEquals(WeaponCategories.SWORD, category("iceandfire:dragonbone_sword"));

        PlayerPatch<?> patch = EpicFightCapabilities.getPlayerPatch(sp());
        run("hold iceandfire:dragonbone_sword");
        var before = patch.getAnimator().getPlayingAnimation();
        // A sword cast in vanilla mode and a spellbook cast in Epic Fight mode both leave the
        // playing animation unchanged.
        patch.toVanillaMode(false);
        run("cast firebolt 1 sword");
        patch.toEpicFightMode(false);
        run("cast firebolt 1 spellbook");
        assertEquals(before, patch.getAnimator().getPlayingAnimation());
        // In Epic Fight mode a sword cast plays a technique picked by the spell: firebolt plays
        // sweeping edge and icicle plays dancing edge.
        run("cast firebolt 1 sword");
        assertEquals("epicfight:biped/skill/sweeping_edge", patch.getAnimator().getPlayingAnimation().registryName().toString());
        run("cast icicle 1 sword");
        assertEquals("epicfight:biped/skill/dancing_edge", patch.getAnimator().getPlayingAnimation().registryName().toString());
    }

    @Test
    void artificeShotsTakeFirearmPerksAndServeShotSkills() {
        // Two hard-mode zombies of 50 health stand in a line, 3 and 6 blocks ahead.
        LivingEntity near = summon("minecraft:zombie", 3), far = summon("minecraft:zombie", 6);
        run("hold irons_artifice:revolver", "give irons_artifice:bullet", "use");
        // A classless shot hits only the near zombie, for the revolver's 9.
        assertEquals(List.of(41f, 50f), List.of(near.getHealth(), far.getHealth()), "no class, no perks: the revolver's 9");

        // A level 4 gunslinger with 5 points can unlock the deadeye node.
        run("/rpgclass admin set Dev gunslinger", "/rpgclass admin level Dev 4", "/rpgclass admin points Dev 5", "hold irons_artifice:revolver");
        ProgressionTest.send("unlock_node", "gunslinger_deadeye");
        assertTrue(run("skill deadeye_shot").contains(bar("no_ammo")));
        // With a bullet in hand the skill fires the gun's shot, piercing both zombies and using up
        // the bullet.
        run("give irons_artifice:bullet", "skill deadeye_shot");
        assertTrue(near.getHealth() < 41 && far.getHealth() < 50, "the Artifice gun's damage, piercing");
        assertEquals(0, ProgressionTest.count("irons_artifice:bullet"));

        ProgressionTest.stats("gunslinger_sharpshooter");
        for (String n : List.of("sharpshooter", "marksman")) ProgressionTest.send("unlock_node", "gunslinger_" + n);
        float a = near.getHealth(), b = far.getHealth();
        // Twenty ticks pass before the next shot.
        run("give irons_artifice:bullet", "tick 20", "use");
        // 9 * 1.2 * 1.1 = 11.88 taken from each zombie.
        double shot = 9 * 1.2 * 1.1; // firearm_damage 0.15 + half of ranged_damage 0.1 on the shot, then ranged_damage on the hit
        assertEquals(a - shot, near.getHealth(), 1e-3);
        assertEquals(b - shot, far.getHealth(), 1e-3, "Sharpshooter: one more target");
    }
}
