// Stand-in for Tensura's start-up: its attributes, coins, the effects, entity types, skills (with unique and ultimate ones) and races (intrinsic skills, evolutions, the race choice) the mod names by id, EP gained on a kill (by the killer or the kill credit), and learning by pressing a skill.
package io.github.manasmods.tensura;

import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.magic.darkness.DarknessMagic;
import io.github.manasmods.tensura.ability.magic.light.LightMagic;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class Tensura {
    private static final List<String> SKILLS = List.of("physical_attack_resistance", "pain_resistance", "self_regeneration",
            "magic_sense", "magic_resistance", "strengthen_body", "abnormal_condition_resistance", "haki", "thought_acceleration",
            "multilayer_barrier", "ultraspeed_regeneration", "universal_perception", "dragon_eye", "dragon_ear", "dragon_skin",
            "flame_breath", "flame_attack_resistance", "ice_breath", "cold_resistance", "thunder_breath", "electricity_resistance",
            "scale_armor", "dragon_mode", "flame_manipulation", "water_manipulation", "wind_manipulation", "earth_manipulation",
            "spatial_manipulation");

    private Tensura() {}

    public static void init() {
        TensuraAttributes.init();
        for (String e : List.of("dragon_mode", "beast_transformation", "bats_mode", "magic_elemental_transformation"))
            BuiltInRegistries.MOB_EFFECT.register(id(e), new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF));
        Map.of("direwolf", new float[]{1.2f, 1.3f}, "giant_bear", new float[]{1.8f, 2.0f}, "blade_tiger", new float[]{1.4f, 1.5f},
                "giant_bat", new float[]{1.2f, 1.0f}, "megalodon", new float[]{2.5f, 1.5f}, "armorsaurus", new float[]{2.0f, 2.0f},
                "feathered_serpent", new float[]{1.5f, 1.0f}).forEach((e, wh) -> BuiltInRegistries.ENTITY_TYPE.register(id(e),
                new EntityType<>(Mob::new, MobCategory.CREATURE, EntityDimensions.scalable(wh[0], wh[1]))));
        for (String e : List.of("salamander 0.8 1.4", "ifrit 0.9 2.2", "undine 0.7 1.8", "sylphide 0.7 1.8", "beast_gnome 1.0 1.0", "war_gnome 1.4 2.2",
                "winged_cat 0.8 0.9", "horned_bear 1.6 1.6", "barghest 1.2 1.4", "unicorn 1.3 1.9", "pegacorn 1.3 1.9")) { // spirits and beasts: width, height
            String[] a = e.split(" ");
            BuiltInRegistries.ENTITY_TYPE.register(id(a[0]), new EntityType<>(Mob::new, MobCategory.CREATURE, EntityDimensions.scalable(Float.parseFloat(a[1]), Float.parseFloat(a[2]))));
        }
        for (String c : List.of("bronze_coin", "silver_coin", "gold_coin", "stellar_gold_coin")) BuiltInRegistries.ITEM.register(id(c), new Item(new Item.Properties())); // plain coin items
        for (String s : SKILLS) SkillRegistry.SKILLS.register(id(s), () -> new Skill(Skill.SkillType.EXTRA));
        SkillRegistry.SKILLS.register(id("darkness"), DarknessMagic::new);
        SkillRegistry.SKILLS.register(id("light"), LightMagic::new);
        SkillRegistry.SKILLS.register(id("great_sage"), () -> new Skill(Skill.SkillType.UNIQUE, 20000));
        SkillRegistry.SKILLS.register(id("predator"), () -> new Skill(Skill.SkillType.UNIQUE, 40000));
        SkillRegistry.SKILLS.register(id("chosen_one"), () -> new Skill(Skill.SkillType.UNIQUE, 30000));
        SkillRegistry.SKILLS.register(id("raphael"), () -> new Skill(Skill.SkillType.ULTIMATE, 150000));
        SkillRegistry.SKILLS.register(id("beelzebuth"), () -> new Skill(Skill.SkillType.ULTIMATE)); // no acquiring cost
        race("dragonewt", List.of("dragon_skin", "scale_armor"), 2500, 2500, 0, "true_dragonewt");
        race("true_dragonewt", List.of("dragon_eye", "dragon_ear"), 10000, 10000, 100000, "divine_dragon");
        race("divine_dragon", List.of("dragon_mode"), 50000, 50000, 400000);
        race("lesser_spirit", List.of("magic_sense"), 1500, 500, 0, "flame_spirit", "water_spirit", "wind_spirit", "earth_spirit");
        for (String e : List.of("flame", "water", "wind", "earth")) race(e + "_spirit", List.of(e + "_manipulation"), 4000, 1000, 20000, "spirit_lord");
        race("spirit_lord", List.of("magic_resistance"), 20000, 5000, 150000);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, Tensura::onDeath);
        // A skill still being learned (mastery below 0) is not used when pressed: the press adds a learning point.
        SkillEvents.ACTIVATE_SKILL.register((state, owner, key, mode) -> {
            ManasSkillInstance i = state.get();
            if (i == null || i.getMastery() >= 0 || !(i.getSkill() instanceof TensuraSkill s)) return EventResult.pass();
            s.addLearnPoint(i, owner, 1, 0);
            return EventResult.interruptFalse();
        });
    }

    // The killer's base max magicule and aura grow by the EP gained (half each); bosses are counted.
    private static void onDeath(LivingDeathEvent e) {
        LivingEntity target = e.getEntity();
        // with no killing entity, the one credited with the kill (its last attacker) gets the EP, unless the death drops none
        LivingEntity killer = e.getSource().getEntity() instanceof LivingEntity le ? le : e.getSource().getEntity() == null ? target.getKillCredit() : null;
        if (target.level().isClientSide() || killer == null || killer == target || TensuraStorages.getExistenceFrom(target).isSkippingEPDrop()) return;
        double gain = EnergyHelper.getEPGain(killer, target, false);
        IExistence k = TensuraStorages.getExistenceFrom(killer);
        k.setBaseMagicule(k.getBaseMagicule() + gain / 2);
        k.setBaseAura(k.getBaseAura() + gain / 2);
        if (target.getType().is(Tags.EntityTypes.BOSSES)) k.setBossKills(k.getBossKills() + 1);
    }

    // The race selection screen's choice: the race set, its base max magicule and aura, energies full, intrinsic skills learned.
    public static void chooseRace(LivingEntity entity, ManasRace race) {
        RaceAPI.getRaceFrom(entity).setRace(race, true);
        IExistence x = TensuraStorages.getExistenceFrom(entity);
        if (race instanceof TensuraRace t) {
            x.setBaseMagicule(t.getMaxBaseMagicule());
            x.setBaseAura(t.getMaxBaseAura());
        }
        x.setMagicule(EnergyHelper.getMaxMagicule(entity));
        x.setAura(EnergyHelper.getMaxAura(entity));
        for (ManasSkill s : race.getIntrinsicSkills(race.createDefaultInstance(), entity)) SkillAPI.getSkillsFrom(entity).learnSkill(s);
    }

    // A race line: base max magicule and aura, and the EP evolving into the race takes.
    private static void race(String path, List<String> intrinsicSkills, double magicule, double aura, double evolutionEP, String... next) {
        RaceAPI.getRaceRegistry().register(id(path), () -> new TensuraRace(intrinsicSkills.stream().map(Tensura::id).toList(),
                java.util.Arrays.stream(next).map(Tensura::id).toList(), magicule, aura, evolutionEP));
    }

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("tensura", path); }
}
