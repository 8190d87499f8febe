// Stand-in for ManasCore's ManasRaceInstance: the race an entity has; its id, intrinsic skills and evolutions come from the race.
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ManasRaceInstance {
    private final ManasRace race;

    public ManasRaceInstance(ManasRace race) { this.race = race; }

    public ManasRace getRace() { return race; }

    public ResourceLocation getRaceId() { return race.getRegistryName(); }

    public List<ManasSkill> getIntrinsicSkills(LivingEntity entity) { return race.getIntrinsicSkills(this, entity); }

    public List<ManasRace> getNextEvolutions(LivingEntity entity) { return race.getNextEvolutions(this, entity); }

    public List<ManasRace> getPreviousEvolutions(LivingEntity entity) { return race.getPreviousEvolutions(this, entity); }

    public ManasRace getDefaultEvolution(LivingEntity entity) { return race.getDefaultEvolution(this, entity); }
}
