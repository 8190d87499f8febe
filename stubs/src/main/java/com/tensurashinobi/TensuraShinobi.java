// Stand-in for Tensura Shinobi's start-up: its shinobi skills (clan eyes, techniques, a tailed beast's power), the tailed beasts and its clan races.
package com.tensurashinobi;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.race.TensuraRace;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;

public final class TensuraShinobi {
    private TensuraShinobi() {}

    public static void init() {
        for (String s : List.of("sharingan", "byakugan", "stolen_sharingan", "shadow_clone"))
            SkillRegistry.SKILLS.register(id(s), () -> new Skill(Skill.SkillType.EXTRA));
        SkillRegistry.SKILLS.register(id("kamui"), () -> new Skill(Skill.SkillType.UNIQUE));
        SkillRegistry.SKILLS.register(id("jinchuriki_kurama"), () -> new Skill(Skill.SkillType.ULTIMATE));
        for (String b : List.of("shukaku", "matatabi", "isobu", "son_goku", "kokuo", "saiken", "chomei", "gyuki", "kurama")) // the tailed beasts
            BuiltInRegistries.ENTITY_TYPE.register(id(b), new EntityType<>(Mob::new, MobCategory.MONSTER, EntityDimensions.scalable(3f, 4f)));
        // A clan is a race; the awakened clan is the race it evolves into.
        RaceAPI.getRaceRegistry().register(id("uchiha"), () -> new TensuraRace(List.of(), List.of(id("uchiha_awakened")), 1000, 1000, 0));
        RaceAPI.getRaceRegistry().register(id("uchiha_awakened"), () -> new TensuraRace(List.of(), List.of(), 5000, 5000, 50000));
        RaceAPI.getRaceRegistry().register(id("hyuga"), () -> new TensuraRace(List.of(), List.of(), 1000, 1000, 0));
    }

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("tensura_shinobi", path); }
}
