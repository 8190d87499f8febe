/*
 * Exercises class skills, combat perks and firearms on the server. Zombies and tamed wolves are
 * placed at fixed positions around the player, who stands at the origin facing +z. Skills, attacks
 * and hits are fired through test-game commands, and the resulting health, effects, motion, energy
 * and class data are compared with values worked out from skill constants. fresh() sets magicule
 * and aura to 1000 so energy costs and energy-scaled damage are predictable. learn() grants skills
 * directly, whatever the class, while nodes() unlocks through the same payload the tree sends.
 * Expected damages are written as products of base values and multipliers, which shows where each
 * factor enters.
 */
package com.selterel;

import static com.selterel.ProgressionTest.count;
import static com.selterel.TestGame.game;
import static com.selterel.TestGame.run;
import static net.minecraft.world.effect.MobEffects.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selterel.client.ClientHooks;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.logic.Requirements;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Class skills (`skill` verb, each ClassSkill archetype, refusals), perks in combat (PerkEvents), firearms. */
class SkillsTest {
    static ServerPlayer sp() { return game().player; }

    static PlayerClassData data() { return ClassLogic.data(sp()); }

    static IExistence ex() { return TensuraStorages.getExistenceFrom(sp()); }

    static float ad() { return (float) sp().getAttributeValue(Attributes.ATTACK_DAMAGE); }

    /**
     * The assertions treat a zombie's full health as 50.
     */
    static LivingEntity mob(double x, double z) { return (LivingEntity) game().summon("minecraft:zombie", new Vec3(x, 64, z)); }

    static Wolf pet(double x, double z) {
        // Taming makes the wolf the player's own, so skills that spare or aid allies treat it as
        // one.
        Wolf w = (Wolf) game().summon("minecraft:wolf", new Vec3(x, 64, z));
        w.tame(sp());
        return w;
    }

    static void learn(String cls, String... skills) {
        // Sets the class and empties the held slot, then adds skills directly. A skill need not
        // belong to the class, so a fighter can hold spirit_wolves.
        run("/rpgclass admin set Dev " + cls, "hold minecraft:air");
        for (String s : skills) ClassLogic.grantSkill(sp(), data(), "tensura_classes:" + s);
    }

    static ManasSkillInstance inst(String id) {
        // Fails with an exception when the player does not hold the skill.
        return SkillAPI.getSkillsFrom(sp()).getSkill(Requirements.skill("tensura_classes:" + id)).orElseThrow();
    }

    static boolean bar(List<String> out, String key, Object... args) {
        // Unlike ProgressionTest.bar, takes a full translation key, so both Tensura keys and
        // tensura_classes.msg keys can be matched.
        return out.contains("[actionbar] " + Component.translatable(key, args).getString());
    }

    /** Nothing in the world but the player, at the origin looking south, with full energy. */
    @BeforeEach
    void fresh() {
        TestGame.reset();
        ex().setBaseMagicule(1000);
        ex().setBaseAura(1000);
        ex().setMagicule(1000);
        ex().setAura(1000);
    }

    @Test
    void skillPressCostsEnergyCoolsDownAndGivesMastery() {
        run("/rpgclass admin set Dev fighter");
        ProgressionTest.send("unlock_node", "fighter_cleave");
        LivingEntity front = mob(0, 3), side = mob(3, 0);
        run("skill cleave");
        // Cleave deals 4 × 1.2 = 4.8, taking the front zombie from 50 to 45.2 and pushing it along
        // +z. The zombie at the side, 90 degrees off the facing, is untouched.
        assertEquals(50 - 4 * 1.2, front.getHealth(), 1e-4);
        assertTrue(front.getDeltaMovement().z > 0 && side.getHealth() == 50);
        // Each press costs 30 aura, so 1000 drops to 970.
        assertEquals(970.0, ex().getAura(), 1e-9); // and class XP: XpTest
        ManasSkillInstance i = inst("cleave");
        assertEquals(List.of(1, 6), List.of(i.getMastery(), i.getCoolDown(0)));
        run("skill cleave");
        // The second press falls inside the 6-tick cooldown and does nothing, so health stays
        // 45.2.
        assertEquals(45.2f, front.getHealth(), 1e-4);
        run("tick 120");
        ex().setAura(10);
        assertTrue(bar(run("skill cleave"), "tensura.skill.lack_aura"));
        // With 10 aura, the press fails with lack_aura and gains no mastery or cooldown.
        assertEquals(List.of(1, 0), List.of(i.getMastery(), i.getCoolDown(0)));
        ex().setAura(1e6);
        // 59 further presses, each followed by enough ticks to cool down, bring mastery to 60. The
        // next press then sets a cooldown of 4 instead of 6.
        for (int n = 1; n < 60; n++) run("skill cleave", "tick 120");
        run("skill cleave");
        assertEquals(4, i.getCoolDown(0));
    }

    @Test
    void burstAndBeam() {
        learn("blood_hunter", "crimson_rite", "arcane_nova", "eldritch_blast", "thorn_whip", "arcane_bolt");
        LivingEntity near = mob(3, 0), far = mob(0, 6);
        Wolf ally = pet(1, 1);
        run("skill arcane_nova");
        // Nova damage grows with the energy set in fresh(): (4 + √1000 / 8) × 1.4 ≈ 11.13, applied
        // twice, leaves about 27.73. The zombie at 6 blocks is out of reach, and the pet only
        // gains absorption.
        assertEquals(50 - 2 * (4 + Math.sqrt(1000) / 8) * 1.4, near.getHealth(), 1e-3);
        assertTrue(near.hasEffect(MOVEMENT_SLOWDOWN) && ally.hasEffect(ABSORPTION) && ally.getHealth() == 8 && far.getHealth() == 50);
        sp().removeAllEffects(); // the random surge may give strength
        near.setHealth(50);
        sp().setHealth(10);
        float max = sp().getMaxHealth();
        run("skill crimson_rite");
        // Crimson Rite deals 4 × 1.2 × 1.5 = 7.2, pulls the zombie toward the player (negative x
        // from x 3), poisons it and banks 2 empowered hits.
        assertEquals(50 - 4 * 1.2 * 1.5, near.getHealth(), 1e-3);
        assertTrue(near.getDeltaMovement().x < 0 && near.hasEffect(POISON) && data().empowerHits == 2);
        // Health changes by +5% of max, plus 25% of the 7.2 dealt (1.8), minus an 8% of max cost.
        assertEquals(10 + max * 0.05 + 7.2 * 0.25 - max * 0.08, sp().getHealth(), 1e-3);

        data().empowerHits = 0;
        // Removes every entity but the player so the zombie and wolf from the first part cannot
        // absorb hits.
        game().server.overworld().entities.removeIf(e -> !(e instanceof Player));
        LivingEntity a = mob(0, 4), b = mob(0, 8), side = mob(2, 4.5), off = mob(8, 4);
        run("skill thorn_whip");
        // Thorn Whip hits only the first zombie in line, for 6 × 0.9 = 5.4, pulling it back toward
        // the player and slowing it. The one behind at z 8 is spared.
        assertEquals(50 - 6 * 0.9, a.getHealth(), 1e-3);
        assertTrue(a.getDeltaMovement().z < 0 && a.hasEffect(MOVEMENT_SLOWDOWN) && b.getHealth() == 50);
        a.setHealth(50);
        run("skill eldritch_blast");
        // Eldritch Blast passes through both zombies in line at full damage, about 8.75. The one 2
        // blocks off the line takes 75%, and the one at x 8 takes nothing.
        double hit = (4 + Math.sqrt(1000) / 8) * 1.1;
        assertEquals(hit, 50 - a.getHealth(), 1e-3);
        assertEquals(hit, 50 - b.getHealth(), 1e-3);
        assertEquals(hit * 0.75, 50 - side.getHealth(), 1e-3);
        assertEquals(50, off.getHealth());
        for (LivingEntity e : List.of(a, b, side)) e.setHealth(50);
        run("skill arcane_bolt");
        assertTrue(a.getHealth() < 50 && b.getHealth() < 50 && side.getHealth() < 50);
    }

    @Test
    void buffBlinkHealRally() {
        learn("fighter", "action_surge", "spirit_wolves", "misty_step", "shadow_step", "lay_on_hands", "inspiring_rally");
        run("skill spirit_wolves");
        List<Wolf> wolves = sp().level().getEntitiesOfClass(Wolf.class, null);
        // Two wolves appear, owned by the player. The buff is random, so only one of the three
        // effects is required.
        assertTrue(wolves.size() == 2 && sp().getUUID().equals(wolves.get(0).getOwnerUUID()));
        assertTrue(Stream.of(MOVEMENT_SPEED, REGENERATION, DAMAGE_RESISTANCE).anyMatch(sp()::hasEffect));
        run("skill action_surge");
        assertTrue(sp().hasEffect(DIG_SPEED) && data().perk("melee_damage") == 0.25 && sp().getAttributeValue(Attributes.ARMOR) == 2);
        run("tick 220");
        // After 220 ticks, Action Surge's melee perk and armor are gone. The wolves are removed
        // 700 ticks later, at 920 in all.
        assertTrue(data().perk("melee_damage") == 0 && sp().getAttributeValue(Attributes.ARMOR) == 0);
        run("tick 700");
        assertTrue(wolves.get(0).isRemoved());

        LivingEntity start = mob(2, 0), target = mob(0, 5);
        target.setYRot(180);
        run("skill misty_step");
        // Misty Step puts the player exactly at z 12, blinds the zombie beside the start point and
        // grants 0.2 damage reduction.
        assertEquals(12, sp().getZ(), 1e-9);
        assertTrue(start.hasEffect(BLINDNESS) && data().perk("damage_reduction") == 0.2);
        sp().moveTo(0, 64, 0, 0, 0);
        run("skill shadow_step");
        // The target at z 5 faces the player (yaw 180), so Shadow Step lands 1.5 behind it at z
        // 6.5.
        assertEquals(6.5, sp().getZ(), 1e-9);

        Wolf ally = pet(2, 6);
        ally.setHealth(2);
        sp().setHealth(5);
        sp().addEffect(new MobEffectInstance(POISON, 200));
        run("skill lay_on_hands");
        // Lay on Hands heals the player by a quarter of max health and the wolf from 2 to 4,
        // removes poison and adds absorption.
        assertEquals(List.of(5 + sp().getMaxHealth() / 4, 4f), List.of(sp().getHealth(), ally.getHealth()));
        assertTrue(!sp().hasEffect(POISON) && sp().hasEffect(ABSORPTION));
        run("skill inspiring_rally");
        // Rally strengthens the tamed wolf but not the zombie.
        assertTrue(ally.hasEffect(DAMAGE_BOOST) && !target.hasEffect(DAMAGE_BOOST));
    }

    @Test
    void hexMarksAndEmpoweredHits() {
        learn("rogue", "hex_curse", "sneak_attack", "death_blossom");
        Wolf own = pet(0, 3);
        sp().setXRot(20); // looking down at it
        run("skill hex_curse");
        // With only the player's own pet in sight, Hex Curse finds no foe: nothing is marked or
        // hurt and no cooldown starts.
        assertEquals(0, inst("hex_curse").getCoolDown(0), "no foe in sight, the own pet is none");
        assertTrue(own.getHealth() == 8 && !own.hasEffect(WEAKNESS) && data().marks.isEmpty());
        own.discard();
        sp().setXRot(0);
        LivingEntity t = mob(0, 5);
        run("skill hex_curse");
        // The hex deals 2 (50 to 48) and marks the zombie with weakness and glowing.
        assertTrue(t.getHealth() == 48 && t.hasEffect(WEAKNESS) && t.hasEffect(GLOWING));
        run("tick 20", "attack " + t.getUUID());
        // After 20 ticks to recharge the swing, hits on the marked zombie do 20% more.
        assertEquals(48 - ad() * 1.2, t.getHealth(), 1e-3);
        float hp = sp().getHealth();
        run("hurt 10 " + t.getUUID());
        // A hit of 10 from the marked zombie costs the player 9, 10% less.
        assertEquals(hp - 9, sp().getHealth(), 1e-3);

        LivingEntity u = mob(0, 5);
        run("skill sneak_attack", "attack " + u.getUUID());
        // The empowered hit adds 4 × 1.3 × 1.5 = 7.8 to the plain attack damage and applies
        // weakness.
        assertEquals(50 - ad() - 4 * 1.3 * 1.5, u.getHealth(), 1e-3);
        assertTrue(u.hasEffect(WEAKNESS));
        run("tick 20", "attack " + u.getUUID());
        // The next hit is plain, so the total reads 2 × attack damage + 7.8.
        assertEquals(50 - 2 * ad() - 7.8, u.getHealth(), 1e-3);
        run("skill death_blossom", "tick 20", "attack " + u.getUUID());
        float before = u.getHealth();
        run("tick 30");
        // Over the 30 ticks after Death Blossom's hit, the zombie loses a further 4 × 0.8 = 3.2.
        assertEquals(before - 4 * 0.8, u.getHealth(), 1e-3);
    }

    @Test
    void toggleAndMorph() {
        learn("paladin", "aura_of_protection", "wild_shape");
        Wolf ally = pet(3, 0);
        run("tick " + (150 - sp().level().getGameTime() % 100)); // switched on off the 20-tick grid
        run("skill aura_of_protection", "tick 1");
        // The aura toggle gives 0.1 magic reduction and resistance both to the player and to the
        // wolf 3 blocks away.
        assertTrue(inst("aura_of_protection").isToggled() && data().perk("magic_reduction") == 0.1);
        assertTrue(sp().hasEffect(DAMAGE_RESISTANCE) && ally.hasEffect(DAMAGE_RESISTANCE));
        run("tick 40");
        // The expected drain is 4 × 5 = 20 magicule.
        assertEquals(1000 - 4 * 5, ex().getMagicule(), 1e-9);
        run("tick 60");
        assertEquals(1, inst("aura_of_protection").getMastery(), "a point per 100 ticks on");
        run("skill aura_of_protection");
        assertEquals(0, data().perk("magic_reduction"));
        run("skill aura_of_protection", "tick 20");
        ex().setMagicule(0);
        run("tick 20");
        // On again, then with magicule at 0, the aura switches itself off and leaves no damage
        // reduction behind.
        assertFalse(inst("aura_of_protection").isToggled() || data().perk("damage_reduction") > 0);

        ex().setMagicule(1000);
        assertTrue(bar(run("skill wild_shape"), "tensura_classes.msg.morphed", "Wolf"));
        assertEquals("wolf", data().morph);
        run("tick 100", "skill wild_shape");
        // Pressing Wild Shape while morphed reverts the form and leaves the cooldown at 0.
        assertTrue(data().morph.isEmpty() && inst("wild_shape").getCoolDown(0) == 0);
    }

    /** A class at a level, with the nodes unlocked as the Class Tree screen unlocks them, and empty hands. */
    static void nodes(String cls, int level, String... nodes) {
        // The 10 granted points cover every listed unlock. Unlock replies are not checked, and the
        // hand is emptied afterwards.
        run("/rpgclass admin set Dev " + cls, "/rpgclass admin level Dev " + level, "/rpgclass admin points Dev 10");
        for (String n : nodes) {
            ProgressionTest.stats(cls + "_" + n);
            ProgressionTest.send("unlock_node", cls + "_" + n);
        }
        run("hold minecraft:air");
    }

    @Test
    void perksOnOutgoingHits() {
        run("learn tensura:pain_resistance");
        // Blood hunter at level 9. The first hit on the zombie does attack damage × 1.35.
        nodes("blood_hunter", 9, "rite", "prey", "ghostslayer", "grit", "ghostslayer_rite");
        LivingEntity z = mob(0, 2);
        run("attack " + z.getUUID());
        assertEquals(50 - ad() * 1.35, z.getHealth(), 1e-3, "undead 25% and monster 10% more");
        sp().setHealth(5);
        run("tick 20", "attack " + z.getUUID());
        assertEquals(50 - ad() * 2.8, z.getHealth(), 1e-3, "10% more below half health");
        // Below half health, the second hit does × 1.45 (a 2.8 total), and lifesteal returns 5% of
        // it.
        assertEquals(5 + ad() * 1.45 * 0.05, sp().getHealth(), 1e-3, "lifesteal");
        LivingEntity wither = (LivingEntity) game().summon("minecraft:wither", new Vec3(0, 64, 3));
        // At 30% per hit, the chance of 30 attacks all missing is 0.7^30, about 0.00002.
        for (int i = 0; i < 30 && !wither.hasEffect(GLOWING); i++) run("tick 20", "attack " + wither.getUUID());
        assertTrue(wither.hasEffect(GLOWING), "30% of hits");

        // Learning physical_attack_resistance meets Weapon Master's requirement.
        run("/rpgclass admin reset Dev", "learn tensura:physical_attack_resistance");
        nodes("fighter", 20, "cleave", "action_surge", "champion", "weapon_master", "brawler");
        LivingEntity u = mob(0, 2);
        sp().setDeltaMovement(0, 0.42, 0); // a jump
        run("tick 8", "attack " + u.getUUID());
        // An upward speed of 0.42, then 8 ticks, leaves the player falling as the swing lands:
        // attack damage × (1.5 + 0.25) × 1.4 = × 2.45.
        assertEquals(50 - ad() * (1.5 + 0.25) * 1.4, u.getHealth(), 1e-3, "a falling hit is critical; melee and unarmed 40% more");
        run("tick 20"); // progression's ManaScaling may move max aura with the stats (WIS x 300) every 40 ticks: read it after
        double aura = EnergyHelper.getMaxAura(sp()) * 0.05;
        ex().setAura(0);
        u.setHealth(1);
        run("attack " + u.getUUID());
        // Aura is zeroed and the zombie set to 1 health, so the kill alone must restore 5% of max
        // aura.
        assertEquals(aura, ex().getAura(), 1e-3, "Brawler: a kill gives back 5% aura");
    }

    @Test
    void perksOnIncomingHitsUndyingAndRespawn() {
        run("learn tensura:physical_attack_resistance");
        // Weapon Master needs physical_attack_resistance, learned just above.
        nodes("fighter", 20, "second_wind", "toughness", "cleave", "action_surge", "weapon_master", "indomitable");
        LivingEntity z = mob(0, 2);
        run("hurt 10 " + z.getUUID());
        // The zombie's 10 damage costs 9.5 with these perks.
        assertEquals(sp().getMaxHealth() - 9.5, sp().getHealth(), 1e-3);
        assertTrue(bar(run("hurt 1000"), "tensura_classes.msg.undying"));
        // A hit of 1000 triggers undying: health becomes max / 4, with resistance at amplifier 2
        // and a cooldown time recorded.
        assertEquals(sp().getMaxHealth() / 4, sp().getHealth(), 1e-3);
        assertTrue(sp().getEffect(DAMAGE_RESISTANCE).getAmplifier() == 2 && data().undyingReadyAt > 0);
        ServerPlayer old = sp();
        run("tick 20", "hurt 1000", "tick");
        // The second lethal hit, 20 ticks later and inside that cooldown, kills. One more tick
        // respawns the player as a new ServerPlayer.
        assertNotSame(old, sp());
        // The respawn clears the undying cooldown, keeps the perk at 600 and reapplies the class
        // health modifier.
        assertTrue(data().undyingReadyAt == 0 && data().perk("undying") == 600, "ready again");
        assertNotNull(sp().getAttribute(Attributes.MAX_HEALTH).getModifier(ClassLogic.rl("class_add_value")));
        run("tick 100");
        assertEquals(0, sp().getEffect(DAMAGE_BOOST).getAmplifier(), "Indomitable's strength");
    }

    @Test
    void perksOnKillsAndTicksSummonsAndSync() {
        nodes("druid", 20, "thorn_whip", "barkskin", "herbalism", "archdruid", "shepherd", "shepherd_totem");
        LivingEntity z = mob(0, 2);
        run("hurt 10 " + z.getUUID());
        // The zombie's hit returns 2 thorn damage, leaving it at 48.
        assertEquals(48, z.getHealth(), 1e-3, "thorns");
        // Advances to the next multiple of 20 in tickCount before the heal checks.
        run("tick " + (20 - sp().tickCount % 20));
        z.setHealth(1);
        sp().setHealth(2);
        run("attack " + z.getUUID());
        float max = sp().getMaxHealth();
        assertEquals(2 + max * 0.1, sp().getHealth(), 1e-3, "a kill heals");
        sp().setHealth(2);
        run("tick 100");
        // 100 ticks at 2 health regenerate exactly 1% of max, and the totem's regeneration has
        // amplifier 0.
        assertEquals(2 + max * 0.01, sp().getHealth(), 1e-3, "regen");
        assertEquals(0, sp().getEffect(REGENERATION).getAmplifier(), "the totem's aura");

        LivingEntity keep = mob(0, 2);
        run("skill spirit_wolves", "reload");
        // A reload removes the summoned wolves but keeps an ordinary zombie.
        assertTrue(sp().level().getEntitiesOfClass(Wolf.class, null).isEmpty() && sp().level().entities.contains(keep));
        data().xp = 77;
        run("travel minecraft:the_nether", "travel minecraft:overworld");
        // XP set on the server reaches the client copy after a trip to another dimension and back.
        assertEquals(77, ClientHooks.DATA.xp);
    }

    @Test
    void firearmShootsTheFirstMobOnTheLine() {
        String hold = "hold tensura_classes:flintlock_pistol";
        assertTrue(run(hold, "inspect").contains("  holding tensura_classes:flintlock_pistol x1 ["
                + Component.translatable("tensura_classes.tooltip.firearm", "8", "1.5", 40).getString() + ", "
                + Component.translatable("tensura_classes.tooltip.firearm_ammo").getString() + "]"));
        LivingEntity near = mob(0, 4), far = mob(0, 8);
        // With one cartridge, the first use fires. The use 30 ticks later reports no ammo.
        assertTrue(bar(run("give tensura_classes:paper_cartridge 1", "use", "tick 30", "use"), "tensura_classes.msg.no_ammo"));
        // The shot hits only the nearer zombie, for 8, and consumes the cartridge.
        assertEquals(List.of(42f, 50f, 0), List.of(near.getHealth(), far.getHealth(), count("tensura_classes:paper_cartridge")));
        sp().getAbilities().instabuild = true;
        // In creative mode, the pistol fires without ammo: 42 drops to 34.
        run("use");
        assertEquals(34, near.getHealth());
        sp().setXRot(45);
        LivingEntity buried = (LivingEntity) game().summon("minecraft:zombie", new Vec3(0, 61, 4.6));
        run("tick 30", "use");
        // Aimed 45 degrees down at a zombie at y 61, the shot leaves it at 50.
        assertEquals(50, buried.getHealth());

        sp().getAbilities().instabuild = false;
        sp().setXRot(0);
        nodes("gunslinger", 4, "deadeye", "quickdraw", "marksman");
        double shot = 8 * 1.15 * 1.1; // Marksman: 15% firearm and 10% ranged damage
        run(hold, "tick 30", "use", "tick 23", "use");
        // With Quickdraw, the use 23 ticks after a shot does not fire. One tick later, at 24, it
        // does. Each shot deals 10.12.
        assertEquals(34 - shot, near.getHealth(), 1e-3, "Quickdraw: 24 ticks to reload, not 30");
        run("tick", "use");
        assertEquals(34 - 2 * shot, near.getHealth(), 1e-3);
    }

    @Test
    void shotSkillNeedsAFirearmAndAmmo() {
        learn("fighter", "deadeye_shot");
        LivingEntity near = mob(0, 4), far = mob(0, 8);
        // With an empty hand, Deadeye Shot asks for a firearm. With the pistol but no cartridge,
        // it reports no ammo and starts no cooldown.
        assertTrue(bar(run("skill deadeye_shot"), "tensura_classes.msg.need_firearm"));
        assertTrue(bar(run("hold tensura_classes:flintlock_pistol", "skill deadeye_shot"), "tensura_classes.msg.no_ammo"));
        assertEquals(0, inst("deadeye_shot").getCoolDown(0));
        run("give tensura_classes:paper_cartridge 1", "skill deadeye_shot");
        // 8 × 1.5 = 12 takes 50 to 38, and a critical deals 18, leaving 32.
        assertTrue(List.of(38f, 32f).contains(near.getHealth()), "1.5 times the gun's 8, critical 20% of the time");
        // The far zombie takes the same damage, so the shot pierces. The cartridge is used up, and
        // the cooldown is 8.
        assertEquals(List.of(near.getHealth(), 0), List.of(far.getHealth(), count("tensura_classes:paper_cartridge")), "pierces");
        assertEquals(8, inst("deadeye_shot").getCoolDown(0));
    }
}
