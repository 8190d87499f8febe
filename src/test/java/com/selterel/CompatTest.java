package com.selterel;

import static com.selterel.StartTest.msg;
import static com.selterel.TestGame.game;
import static com.selterel.TestGame.run;
import static org.junit.jupiter.api.Assertions.*;

import com.selterel.logic.ClassLogic;
import com.selterel.logic.Requirements;
import com.selterel.net.ActionPayload;

import com.iafenvoy.iceandfire.entity.DragonBaseEntity;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.redspace.irons_artifice.api.ComposeShotEvent;
import io.redspace.irons_artifice.data.ShotComponents;
import io.redspace.irons_artifice.gun.ShotProfile;
import io.redspace.irons_artifice.item.GunItem;
import io.redspace.irons_artifice.registry.ItemRegistry;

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
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem.WeaponCategories;

/** E1 hard mode, E3 Ice and Fire, E4 Epic Fight and E5 Iron's Artifice. */
class CompatTest {
    static ServerPlayer sp() { return game().player; }
    static IExistence ex(LivingEntity e) { return TensuraStorages.getExistenceFrom(e); }
    static LivingEntity summon(String id, double z) { return (LivingEntity) game().summon(id, new Vec3(0, 64, z)); }
    static AttributeModifier hard(LivingEntity e, String id) { return e.getAttribute(id.equals("hard_damage") ? Attributes.ATTACK_DAMAGE : Attributes.MAX_HEALTH).getModifier(ClassLogic.rl(id)); }
    static Set<String> skills(LivingEntity e) { return SkillAPI.getSkillsFrom(e).getLearnedSkills().stream().map(s -> s.getSkillId().getPath()).collect(Collectors.toSet()); }
    static String race(LivingEntity e) { return RaceAPI.getRaceFrom(e).getRace().map(r -> RaceAPI.getRaceRegistry().getId(r.getRace()).getPath()).orElse(""); }
    static void tickTo(LivingEntity e, int every) { run("tick " + (every - e.tickCount % every)); }
    static String bar(String key) { return "[actionbar] " + msg(key).substring("[chat] ".length()); }
    static WeaponCategories category(String id) { return EpicFightCapabilities.getItemStackCapability(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)))).getWeaponCategory(); }

    /** The revolver's shot as Iron's Artifice composes it. */
    static ShotProfile shot() {
        GunItem gun = (GunItem) ItemRegistry.REVOLVER;
        ShotProfile shot = new ShotProfile(new ItemStack(gun), gun.getGun(), List.of(), gun.getGun().baseProfile());
        NeoForge.EVENT_BUS.post(new ComposeShotEvent(sp(), shot));
        return shot;
    }

    @BeforeEach
    void fresh() {
        TestGame.reset();
    }

    @Test
    void hardModeMobGetsModifiersFullEnergyAndTierSkills() {
        LivingEntity z = summon("minecraft:zombie", 3);
        assertEquals(1.5, hard(z, "hard_health").amount(), 1e-9);
        assertEquals(1.0, hard(z, "hard_damage").amount(), 1e-9);
        assertEquals(1.0, z.getAttribute(TensuraAttributes.MAX_AURA).getModifier(ClassLogic.rl("hard_energy")).amount(), 1e-9);
        assertEquals(50, z.getHealth(), 1e-6);
        ex(z).setBaseMagicule(15000);
        ex(z).setBaseAura(15000);
        ex(z).setMagicule(0);
        run("tick 2");
        assertEquals(60000, ex(z).getEP(), 1e-6, "magicule and aura refilled to the doubled maxima");
        assertEquals(Set.of("physical_attack_resistance", "pain_resistance", "self_regeneration", "magic_sense"), skills(z));
    }

    @Test
    void hardModeRulesHostilityConfigAndCooldowns() {
        assertNotNull(hard(summon("minecraft:spider", 3), "hard_health"), "monster category");
        assertNull(hard(summon("minecraft:wolf", 4), "hard_health"));
        assertNull(hard(summon("iceandfire:fire_dragon", 5), "hard_health"));
        Config.MOB_SKILLS.set(false);
        LivingEntity rich = summon("minecraft:zombie", 6);
        ex(rich).setBaseMagicule(1e6);
        run("tick 2");
        Config.MOB_SKILLS.set(true);
        assertTrue(skills(rich).isEmpty());
        SkillAPI.getSkillsFrom(rich).learnSkill(Requirements.skill("tensura:haki"));
        ManasSkillInstance haki = SkillAPI.getSkillsFrom(rich).getSkill(Requirements.skill("tensura:haki")).orElseThrow();
        haki.setCoolDown(100, 0);
        Config.MOB_COOLDOWN_SPEED.set(3);
        run("tick 20");
        Config.MOB_COOLDOWN_SPEED.set(1);
        assertEquals(96, haki.getCoolDown(0), "ManasCore's 1 plus hard mode's 3 a second");
        Config.HARD_MODE.set(false);
        run("tick 20");
        LivingEntity plain = summon("minecraft:zombie", 7);
        Config.HARD_MODE.set(true);
        assertEquals(95, haki.getCoolDown(0));
        assertNull(hard(plain, "hard_health"));
    }

    @Test
    void iceAndFireCreaturesAndDragonsGetEpRaceAndSkills() {
        DragonBaseEntity fire = (DragonBaseEntity) summon("iceandfire:fire_dragon", 3);
        LivingEntity hippogryph = summon("iceandfire:hippogryph", 9);
        run("tick 2");
        assertTrue(skills(fire).isEmpty());
        run("tick 1");
        assertEquals(10000, ex(fire).getEP(), 1e-6);
        assertEquals(8000, ex(hippogryph).getEP(), 1e-6);
        assertEquals("dragonewt", race(fire));
        assertEquals(Set.of("dragon_eye", "dragon_ear", "dragon_skin", "flame_breath", "flame_attack_resistance"), skills(fire));

        ex(fire).setMagicule(0);
        tickTo(fire, 1200);
        assertEquals(4000, ex(fire).getEP(), 1e-6, "the same stage is not applied again");
        fire.setAgeInDays(50);
        tickTo(fire, 1200);
        assertEquals(400000, ex(fire).getEP(), 1e-6);
        assertEquals("true_dragonewt", race(fire));
        assertTrue(skills(fire).containsAll(List.of("scale_armor", "magic_sense", "physical_attack_resistance")));
        assertFalse(skills(fire).contains("haki"));
    }

    @Test
    void dragonStageTableAndConfigOff() {
        DragonBaseEntity ice = (DragonBaseEntity) summon("iceandfire:ice_dragon", 3);
        ice.setAgeInDays(100);
        Config.IAF_DRAGONS.set(false);
        LivingEntity off = summon("iceandfire:lightning_dragon", 6);
        Config.IAF_DRAGONS.set(true);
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
        sp().getAbilities().mayfly = sp().getAbilities().flying = true;
        run("tick 1");
        patch.setStamina(10);
        run("tick 1");
        assertEquals(9.95, patch.getStamina(), 1e-4, "still");
        sp().setDeltaMovement(0.3, 0, 0);
        run("tick 1");
        assertEquals(9.83, patch.getStamina(), 1e-4, "moving");
        sp().setSprinting(true);
        sp().setDeltaMovement(0.3, 0, 0);
        run("tick 1");
        sp().setSprinting(false);
        assertEquals(9.638, patch.getStamina(), 1e-4, "sprinting");

        patch.setStamina(0.04f);
        assertTrue(run("tick 1").contains(bar("flight_exhausted")));
        assertFalse(sp().getAbilities().flying);
        sp().getAbilities().flying = true;
        assertFalse(run("tick 40").contains(bar("flight_ready")));
        assertFalse(sp().getAbilities().flying, "grounded until half stamina");
        assertTrue(run("tick 40").contains(bar("flight_ready")));
        assertTrue(patch.getStamina() >= patch.getMaxStamina() / 2);
        sp().getAbilities().mayfly = false;

        double m = ex(sp()).getBaseMagicule(), a = ex(sp()).getBaseAura();
        ex(sp()).setBaseMagicule(5e5);
        ex(sp()).setBaseAura(5e5);
        tickTo(sp(), 40);
        assertEquals(75, patch.getMaxStamina(), 1e-6, "15 + (log10(1e6) - 2) * 15");
        ex(sp()).setBaseMagicule(m);
        ex(sp()).setBaseAura(a);
    }

    @Test
    void modWeaponsGetMovesetsAndSwordCastsPlayTechniques() {
        run("tick 100");
        assertEquals(WeaponCategories.SWORD, category("iceandfire:dragonbone_sword"));
        assertEquals(WeaponCategories.SWORD, category("iceandfire:amphithere_macuahuitl"));
        assertEquals(WeaponCategories.DAGGER, category("iceandfire:stymphalian_bird_dagger"));
        assertEquals(WeaponCategories.GREATSWORD, category("iceandfire:troll_weapon_hammer"));
        assertEquals(WeaponCategories.AXE, category("iceandfire:dragonbone_axe"));
        assertEquals(WeaponCategories.TRIDENT, category("iceandfire:tide_trident"));
        for (String none : List.of("iceandfire:dragonbone_pickaxe", "iceandfire:dragonbone", "irons_artifice:revolver", "minecraft:iron_sword"))
            assertEquals(WeaponCategories.NOT_WEAPON, category(none), none);
        EpicFightCapabilities.ITEM_CAPABILITY_PROVIDER.clear();
        run("tick 100");
        assertEquals(WeaponCategories.SWORD, category("iceandfire:dragonbone_sword"));

        PlayerPatch<?> patch = EpicFightCapabilities.getPlayerPatch(sp());
        run("hold iceandfire:dragonbone_sword");
        var before = patch.getAnimator().getPlayingAnimation();
        patch.toVanillaMode(false);
        run("cast firebolt 1 sword");
        patch.toEpicFightMode(false);
        run("cast firebolt 1 spellbook");
        assertEquals(before, patch.getAnimator().getPlayingAnimation());
        run("cast firebolt 1 sword");
        assertEquals("epicfight:biped/skill/sweeping_edge", patch.getAnimator().getPlayingAnimation().registryName().toString());
        run("cast icicle 1 sword");
        assertEquals("epicfight:biped/skill/dancing_edge", patch.getAnimator().getPlayingAnimation().registryName().toString());
    }

    @Test
    void artificeShotsTakeFirearmPerksAndServeShotSkills() {
        assertEquals(9, shot().value(ShotComponents.DAMAGE), 1e-9, "no class, no perks");

        run("/rpgclass admin set Dev gunslinger");
        PacketDistributor.sendToServer(new ActionPayload("unlock_node", "gunslinger_deadeye"));
        ex(sp()).setAura(1000);
        LivingEntity z = summon("minecraft:zombie", 3);
        run("hold irons_artifice:revolver");
        assertTrue(run("skill deadeye_shot").contains(bar("no_ammo")));
        run("give irons_artifice:bullet");
        run("skill deadeye_shot");
        assertTrue(z.getHealth() < z.getMaxHealth(), "the Artifice gun's damage");
        assertEquals(0, ProgressionTest.count("irons_artifice:bullet"));

        run("/rpgclass admin level Dev 4", "/rpgclass admin points Dev 5");
        for (String n : List.of("gunslinger_quickdraw", "gunslinger_powder", "gunslinger_sharpshooter", "gunslinger_marksman"))
            PacketDistributor.sendToServer(new ActionPayload("unlock_node", n));
        ShotProfile shot = shot();
        assertEquals(9 * 1.2, shot.value(ShotComponents.DAMAGE), 1e-9, "firearm_damage 0.15 + half of ranged_damage 0.1");
        assertEquals(1.2, shot.value(ShotComponents.RELOAD_SPEED_MULTIPLIER), 1e-9);
        assertEquals(0.75, shot.value(ShotComponents.AMMO_CONSUME_CHANCE), 1e-9);
        assertEquals(1, shot.value(ShotComponents.PIERCING), 1e-9);
    }
}
