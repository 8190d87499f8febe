/*
 * Drives a scripted game through Wild Shape and transformation effects, then checks the results on
 * the server (attributes, hitbox, traits, magicule drain), on the client (form sync, action clips,
 * what a frame draws) and in Epic Fight's mode. The helpers below read state through the shared
 * server player from ProgressionTest and the client player from TestGame. Each test starts from
 * TestGame.reset() with MorphActions cleared. Expected chat text is built from StartTest's message
 * helper and rewritten for the action bar. The final test checks clip sampling, bone-name roles
 * and pose capture directly, with no server round trip.
 */
package com.selterel;

import static com.selterel.ProgressionTest.data;
import static com.selterel.ProgressionTest.existence;
import static com.selterel.ProgressionTest.send;
import static com.selterel.ProgressionTest.sp;
import static com.selterel.TestGame.game;
import static com.selterel.TestGame.run;
import static org.junit.jupiter.api.Assertions.*;

import com.selterel.client.ClientHooks;
import com.selterel.client.anim.BodyPose;
import com.selterel.client.anim.Clip;
import com.selterel.client.anim.MorphActions;
import com.selterel.client.anim.Poses;
import com.selterel.client.anim.Role;
import com.selterel.client.anim.VanillaPose;
import com.selterel.morph.Forms;
import com.selterel.skill.ClassSkills;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** Morph forms on the server, their sync, how the client draws them, and Epic Fight's mode while morphed. */
class MorphTest {
    /**
     * Id of the attribute modifiers a form adds. mod() looks them up by this id, so it must match
     * the one the morph code uses.
     */
    static final ResourceLocation MOD = ResourceLocation.fromNamespaceAndPath("tensura_classes", "morph");

    /**
     * Morph notices go to the action bar, so the chat-formatted expectation gets its "[chat]"
     * prefix rewritten to "[actionbar]".
     */
    static String bar(String key, Object... args) {
        return StartTest.msg(key, args).replace("[chat]", "[actionbar]");
    }

    /**
     * Returns null when the form's modifier is absent, which is how the tests tell that a form has
     * ended.
     */
    static AttributeModifier mod(Holder<Attribute> a) {
        return sp().getAttribute(a).getModifier(MOD);
    }

    /** A druid of this level who has learned Wild Shape, with magicule to spare. */
    static void druid(int level) {
        // Both admin commands must run first, because unlock_node is sent for a druid who already
        // has the class and level. The magicule top-up covers the per-second drain.
        run("/rpgclass admin set Dev druid", "/rpgclass admin level Dev " + level);
        send("unlock_node", "druid_wild_shape");
        existence().setMagicule(1000);
    }

    /**
     * Asks the wild_shape skill for the forms open to the player's own instance of that skill. The
     * list order is the one that "skill wild_shape N" indexes from 0.
     */
    static List<String> forms() {
        return ClassSkills.get("wild_shape").forms(SkillAPI.getSkillsFrom(sp()).getSkill(ClassSkills.get("wild_shape")).orElseThrow());
    }

    /**
     * Samples the client player's action at time 0. It is null when no action is playing, for
     * example after MorphActions.clear().
     */
    static Clip clip() {
        MorphActions.Sample s = MorphActions.sample(game().mc.player, 0);
        return s == null ? null : s.clip();
    }

    static boolean epicFightMode() {
        return EpicFightCapabilities.getServerPlayerPatch(sp()).isEpicFightMode();
    }

    /**
     * MorphActions holds client-side action state outside the game reset, so it is cleared here as
     * well, or a clip from one test would leak into the next.
     */
    @BeforeEach
    void fresh() {
        MorphActions.clear();
        TestGame.reset();
    }

    @Test
    void wildShapeMorphsWithTheFormsStatsAndAPressAfterTheCooldownEndsIt() {
        druid(5);
        assertTrue(run("skill wild_shape").contains(bar("morphed", "Wolf")));
        // Wolf attack 4 grows by 8% per level: 4 * (1 + 5 * 0.08) = 4 * 1.4 = 5.6 at level 5.
        assertEquals(4 * (1 + 5 * 0.08), mod(Attributes.ATTACK_DAMAGE).amount(), 1e-9);
        assertEquals(0.15, mod(Attributes.MOVEMENT_SPEED).amount(), 1e-9);
        assertEquals(0.85f, sp().getBbHeight());
        // Using the reset scroll would clear the class. hasClass() staying true shows that item
        // use is blocked while morphed.
        run("hold tensura_classes:class_reset_scroll", "use");
        assertTrue(data().hasClass(), "no item use while morphed");
        run("skill wild_shape");
        assertEquals("wolf", data().morph, "a press during the cooldown does nothing");
        // After 100 ticks the cooldown has passed, so the same bare press now ends the form. The
        // modifiers go away and the height returns to 1.8.
        assertTrue(run("tick 100", "skill wild_shape").contains(bar("unmorphed")));
        assertNull(mod(Attributes.ATTACK_DAMAGE));
        assertEquals(1.8f, sp().getBbHeight());
    }

    @Test
    void druidFormsFollowTheLevelAndComeTwoLevelsEarlyForTheMoon() {
        druid(2);
        // Level 2 gives two forms; level 5 gives six, and unlocking druid_moon adds three more.
        assertEquals(List.of("wolf", "ocelot"), forms());
        run("/rpgclass admin level Dev 5");
        assertEquals(List.of("wolf", "ocelot", "goat", "horse", "spider", "direwolf"), forms());
        ProgressionTest.stats("druid_moon");
        send("unlock_node", "druid_moon");
        assertEquals(List.of("wolf", "ocelot", "goat", "horse", "spider", "direwolf", "polar_bear", "dolphin", "stag"), forms());
        // Index 5 of the list is direwolf. Its attack is 7 * 1.4 * 1.5 = 14.7, the moon's 1.5
        // stacking on the level scaling, and its health modifier is 0.3 * 1.3 = 0.39.
        run("skill wild_shape 5");
        assertEquals("direwolf", data().morph);
        assertEquals(7 * (1 + 5 * 0.08) * 1.5, mod(Attributes.ATTACK_DAMAGE).amount(), 1e-9);
        assertEquals(0.3 * 1.3, mod(Attributes.MAX_HEALTH).amount(), 1e-9);
        assertEquals(1.2f, sp().getBbWidth());
        // While a form is active, a press ends it even with an out-of-range index. While no form
        // is active, index 99 past the nine forms picks the last one, stag.
        run("skill wild_shape 99");
        assertEquals("", data().morph);
        run("skill wild_shape 99");
        assertEquals("stag", data().morph, "the last form");
    }

    @Test
    void transformationEffectsGiveTheirFormsUntilTheyEnd() {
        druid(5);
        // The affinity picks which element's dragon and beast forms the effects give.
        data().affinity = "FLAME";
        double base = existence().getBaseMagicule();
        run("effect tensura:dragon_mode 3");
        // The effect's form appears after some ticks, not at once. morphSource records that an
        // effect, not the skill, started it.
        assertTrue(run("tick 10").contains(bar("morphed", "Ember Wyrm")));
        assertEquals("effect:dragon_ember_0", data().morphSource);
        run("tick 40");
        assertTrue(sp().hasEffect(MobEffects.FIRE_RESISTANCE));
        assertTrue(run("tick 20").contains(bar("unmorphed")));

        // With a much larger base magicule the same effect gives tier 1 of the Ember Wyrm. The old
        // base is restored before the beast test.
        existence().setBaseMagicule(400_000);
        run("effect tensura:dragon_mode 1", "tick 10");
        assertEquals("dragon_ember_1", data().morph);
        existence().setBaseMagicule(base);
        // Each "tick 20" lets the previous short effect run out and its form end before a new
        // effect is applied.
        run("tick 20", "effect tensura:beast_transformation 1", "tick 10");
        assertEquals("beast_flame_0", data().morph, "progression's ElementForms.effectForm: the affinity's beast form (tier 0) before the direwolf");
        // A lycan subclass turns beast_transformation into the werewolf instead of the affinity's
        // beast form.
        data().subclassId = "lycan";
        run("tick 20", "effect tensura:beast_transformation 1", "tick 10");
        assertEquals("werewolf", data().morph);
        data().subclassId = "";
        run("tick 20", "effect tensura:bats_mode 1", "tick 10");
        assertEquals("giant_bat", data().morph);
    }

    @Test
    void traitsAndMagiculeDrain() {
        druid(8);
        run("skill wild_shape 4");
        // Index 4 at level 8 is a climbing form. A tick with a horizontal collision sets an upward
        // speed of 0.2 and clears the fall distance.
        sp().horizontalCollision = true;
        sp().fallDistance = 3;
        run("tick 1");
        sp().horizontalCollision = false;
        assertEquals(0.2, sp().getDeltaMovement().y, 1e-9, "climbs walls");
        assertEquals(0, sp().fallDistance);
        run("tick 40");
        assertTrue(sp().hasEffect(MobEffects.NIGHT_VISION));
        run("skill wild_shape", "skill wild_shape 7", "tick 40");
        assertTrue(sp().hasEffect(MobEffects.WATER_BREATHING) && sp().hasEffect(MobEffects.DOLPHINS_GRACE));
        Holder<Attribute> concealment = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse("tensura:presence_concealment")).orElseThrow();
        // Each pair is a bare press that ends the current form, then an indexed press that starts
        // the next one. The passive effects and attributes follow the form; the concealment and
        // flight checks after a bare press show both removed.
        run("skill wild_shape", "skill wild_shape 1");
        assertEquals(2, sp().getAttribute(concealment).getValue(), 1e-9);
        run("skill wild_shape", "skill wild_shape 9");
        assertTrue(sp().getAbilities().mayfly);
        run("skill wild_shape");
        assertFalse(sp().getAbilities().mayfly);
        assertEquals(0, sp().getAttribute(concealment).getValue(), 1e-9);

        run("skill wild_shape 2");
        existence().setMagicule(10);
        // Drain per 20 ticks is 2 plus 0.2% of max magicule. With magicule at 10 the balance drops
        // by that amount; with only half of it left, the form ends.
        double drain = 2 + 0.002 * EnergyHelper.getMaxMagicule(sp());
        run("tick 20");
        assertEquals(10 - drain, existence().getMagicule(), 1e-9);
        existence().setMagicule(drain / 2);
        assertTrue(run("tick 20").contains(bar("unmorphed")));
    }

    @Test
    void formsAndActionClipsReachTheClient() {
        druid(5);
        run("skill wild_shape");
        assertEquals("wolf", ClientHooks.formOf(sp().getId()));
        assertEquals(0.85f, game().mc.player.getBbHeight());

        // flame_breath is learned and cast while morphed so that its breath clip reaches the
        // client.
        SkillAPI.getSkillsFrom(sp()).learnSkill(SkillAPI.getSkillRegistry().get(ResourceLocation.parse("tensura:flame_breath")));
        run("skill tensura:flame_breath");
        assertEquals(Clip.BREATH, clip());
        Entity zombie = game().summon("minecraft:zombie", null);
        // A melee hit during the breath clip does not replace it; after 30 ticks it does, and the
        // clip it plays is a melee one.
        game().attack(zombie);
        assertEquals(Clip.BREATH, clip(), "melee does not cut it short");
        run("tick 30");
        game().attack(zombie);
        assertTrue(clip().melee);
        zombie.discard();
        // Index 1 while morphed ends the form, so the client clears the form id and goes back to
        // the player's 1.8 height.
        run("skill wild_shape 1");
        assertEquals("", ClientHooks.formOf(sp().getId()));
        assertEquals(1.8f, game().mc.player.getBbHeight());
    }

    @Test
    void theClientDrawsTheFormInsteadOfThePlayer() {
        druid(8);
        // frame(0) lists what one client frame draws. An unmorphed player is the player model at
        // scale 1 plus the first-person hand.
        assertEquals(List.of("player x1.0", "hand"), game().frame(0));
        run("skill wild_shape");
        game().mc.player.yBodyRot = 33;
        assertEquals(List.of("minecraft:wolf at 0.0 64.0 0.0 body 33.0"), game().frame(0), "a wolf in the player's place and pose, no hand");
        game().mc.player.yBodyRot = 0;
        // The first press ends the wolf and the second starts index 1, the ocelot.
        run("skill wild_shape 1", "skill wild_shape 1");
        assertEquals(List.of("minecraft:ocelot at 0.0 64.0 0.0 body 0.0"), game().frame(0), "the next form's beast");

        // A form with no model art falls back to the player model. Registering a scale for stag
        // changes that fallback to 1.5, and clearing FALLBACK_SCALE afterwards keeps the scale
        // from leaking into other tests.
        run("skill wild_shape 2", "skill wild_shape 8", "tick 15");
        assertEquals(List.of("player x1.0", "hand"), game().frame(0), "no model art");
        Forms.register(Forms.get("stag"), 1.5f);
        assertEquals(List.of("player x1.5", "hand"), game().frame(0));
        Forms.FALLBACK_SCALE.clear();
        // A fresh swing, with swinging set and swingTime at -1, becomes a melee clip on the next
        // tick.
        sp().swinging = true;
        sp().swingTime = -1;
        run("tick 1");
        assertTrue(clip().melee, "a swing");

        // Logging out drops every client-side form and clip.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertEquals("", ClientHooks.formOf(sp().getId()));
        assertNull(clip());
    }

    @Test
    void respawnEndsAFlyingFormAndItsFlight() {
        // bats_mode gives a flying form, 1.0 tall on the client. A death and a respawn end both
        // the form and the flight.
        run("effect tensura:bats_mode 60", "tick 10");
        assertTrue(run("fly").contains("Flying"));
        assertEquals(1.0f, game().mc.player.getBbHeight());
        assertTrue(run("hurt 1000", "tick", "fly").contains("Cannot fly"));
        assertEquals("", data().morph);
        // The height is back to 1.8 even though the respawned player has a new entity id, so the
        // form sync must reach the new id.
        assertEquals(1.8f, game().mc.player.getBbHeight(), "the client's player took the new id before the respawn's form sync");
    }

    @Test
    void epicFightTurnsVanillaInBeastFormsUntilTheFormEnds() {
        // The first form keeps Epic Fight off, and ending it turns it back on. The form at index
        // 8, which has a model, leaves it on.
        druid(8);
        run("skill wild_shape");
        assertFalse(epicFightMode());
        run("skill wild_shape 1");
        assertTrue(epicFightMode());
        run("skill wild_shape 8");
        assertTrue(epicFightMode(), "model forms keep Epic Fight");
        // Dying in a form and respawning clears the form, its modifiers and the mode change it
        // made.
        run("skill wild_shape 1", "skill wild_shape 3", "hurt 1000", "tick 1");
        assertEquals("", data().morph, "respawning ends the form");
        assertNull(mod(Attributes.ATTACK_DAMAGE));
        assertTrue(epicFightMode());
    }

    @Test
    void clipsPosesAndRoles() {
        // At t = 0.475 the right swipe sits halfway, eased, between two keys. SWIPE_L gives the
        // same rotation on the left arm with the Z angle's sign flipped.
        assertTrue(Clip.SWIPE_R.sample(0.475f).get(Role.ARM_R).equals(new Quaternionf().rotationZYX(-0.075f, 0, -0.975f), 1e-6f), "halfway, eased, between keys");
        assertTrue(Clip.SWIPE_L.sample(0.475f).get(Role.ARM_L).equals(new Quaternionf().rotationZYX(0.075f, 0, -0.975f), 1e-6f), "mirrored");
        assertTrue(Clip.SWIPE_R.sample(0).isEmpty());
        // The envelope weight is 0.5 at t = 0.075 and full by 0.5.
        assertEquals(0.5f, Clip.envelope(0.075f), 1e-6);
        assertEquals(1f, Clip.envelope(0.5f));

        // Bone names map to roles by side and limb: front right leg to ARM_R, lower back-left leg
        // to SHIN_L, and names with no known part to NONE.
        Map.of("leg_fr", Role.ARM_R, "leg_bl_lower", Role.SHIN_L, "lower_jaw", Role.JAW, "left_wing", Role.WING_L,
                "right_forearm", Role.FORE_R, "cube_r1", Role.NONE).forEach((name, role) -> assertEquals(role, Role.classify(name), name));
        // With -1 given as the side, an unsided name like "thigh" resolves to the left leg.
        assertEquals(Role.LEG_L, Role.classify("thigh", -1));

        var player = game().mc.player;
        // The predicate tells play() which roles the model has. A head or jaw gives BITE;
        // sprinting with no jaw gives TAIL_SLAM.
        MorphActions.play(player, "melee", r -> r == Role.HEAD || r == Role.JAW);
        assertEquals(Clip.BITE, clip());
        MorphActions.clear();
        player.setSprinting(true);
        MorphActions.play(player, "melee", r -> r != Role.JAW);
        player.setSprinting(false);
        assertEquals(Clip.TAIL_SLAM, clip());
        MorphActions.clear();

        var model = new PlayerRenderer().getModel();
        // The vanilla right arm's pitch goes into FORE_R. Fading SWIPE_R in at weight 1 sets
        // ARM_R's x component to that of a 0.25 rad pitch.
        model.rightArm.xRot = 1f;
        BodyPose pose = VanillaPose.capture(model);
        assertTrue(pose.get(Role.FORE_R).equals(new Quaternionf().rotationX(1f), 1e-6f));
        pose.fade(Clip.SWIPE_R, 1f);
        assertEquals(new Quaternionf().rotationX(0.25f).x, pose.get(Role.ARM_R).x, 1e-6);

        // With no Epic Fight animation playing, the pose is the bind pose: identity root, no
        // offset, with limbs and head look turned on.
        BodyPose ef = Poses.epicFight(player, 0);
        assertTrue(ef.limbs && ef.headLook);
        assertTrue(ef.root.equals(new Matrix4f(), 1e-5f), "bind pose, facing south");
        assertEquals(0, ef.rootOffset.length(), 1e-6);
    }
}
