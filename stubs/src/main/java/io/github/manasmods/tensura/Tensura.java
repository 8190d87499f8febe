// Stand-in for Tensura's start-up: its attributes, the effects, entity types, skills and races the mod names by id, and EP gained on a kill.
package io.github.manasmods.tensura;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.magic.darkness.DarknessMagic;
import io.github.manasmods.tensura.ability.magic.light.LightMagic;
import io.github.manasmods.tensura.ability.skill.Skill;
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
        for (String e : List.of("dragon_mode", "beast_transformation", "bats_mode"))
            BuiltInRegistries.MOB_EFFECT.register(id(e), new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF));
        Map.of("direwolf", new float[]{1.2f, 1.3f}, "giant_bear", new float[]{1.8f, 2.0f}, "blade_tiger", new float[]{1.4f, 1.5f},
                "giant_bat", new float[]{1.2f, 1.0f}, "megalodon", new float[]{2.5f, 1.5f}, "armorsaurus", new float[]{2.0f, 2.0f},
                "feathered_serpent", new float[]{1.5f, 1.0f}).forEach((e, wh) -> BuiltInRegistries.ENTITY_TYPE.register(id(e),
                new EntityType<>(Mob::new, MobCategory.CREATURE, EntityDimensions.scalable(wh[0], wh[1]))));
        for (String s : SKILLS) SkillRegistry.SKILLS.register(id(s), () -> new Skill(Skill.SkillType.EXTRA));
        SkillRegistry.SKILLS.register(id("darkness"), DarknessMagic::new);
        SkillRegistry.SKILLS.register(id("light"), LightMagic::new);
        for (String r : List.of("dragonewt", "true_dragonewt", "divine_dragon")) RaceAPI.getRaceRegistry().register(id(r), ManasRace::new);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, Tensura::onDeath);
    }

    // The killer's base max magicule and aura grow by the EP gained (half each); bosses are counted.
    private static void onDeath(LivingDeathEvent e) {
        LivingEntity target = e.getEntity();
        if (target.level().isClientSide() || !(e.getSource().getEntity() instanceof LivingEntity killer) || killer == target) return;
        double gain = EnergyHelper.getEPGain(killer, target, false);
        IExistence k = TensuraStorages.getExistenceFrom(killer);
        k.setBaseMagicule(k.getBaseMagicule() + gain / 2);
        k.setBaseAura(k.getBaseAura() + gain / 2);
        if (target.getType().is(Tags.EntityTypes.BOSSES)) k.setBossKills(k.getBossKills() + 1);
    }

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("tensura", path); }
}
