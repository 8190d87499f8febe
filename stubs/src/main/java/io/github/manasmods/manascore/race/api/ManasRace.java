// Stand-in for ManasCore's ManasRace: a race type kept in the race registry, with its intrinsic skills and the races it evolves into (by id).
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.List;
import java.util.Objects;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ManasRace {
    private final List<ResourceLocation> intrinsicSkills, nextEvolutions;

    public ManasRace() { this(List.of(), List.of()); }

    public ManasRace(List<ResourceLocation> intrinsicSkills, List<ResourceLocation> nextEvolutions) {
        this.intrinsicSkills = intrinsicSkills;
        this.nextEvolutions = nextEvolutions;
    }

    public ResourceLocation getRegistryName() { return RaceAPI.getRaceRegistry().getId(this); }

    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return Component.translatable(id.getNamespace() + ".race." + id.getPath());
    }

    public ManasRaceInstance createDefaultInstance() { return new ManasRaceInstance(this); }

    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
        return intrinsicSkills.stream().map(SkillAPI.getSkillRegistry()::get).filter(Objects::nonNull).toList();
    }

    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return nextEvolutions.stream().map(RaceAPI.getRaceRegistry()::get).filter(Objects::nonNull).toList();
    }

    // The races that evolve into this one.
    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        List<ManasRace> out = new java.util.ArrayList<>();
        for (ManasRace r : RaceAPI.getRaceRegistry()) if (r.getNextEvolutions(r.createDefaultInstance(), entity).contains(this)) out.add(r);
        return out;
    }

    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        List<ManasRace> next = getNextEvolutions(instance, entity);
        return next.isEmpty() ? null : next.get(0);
    }
}
