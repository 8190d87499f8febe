// Stand-in for Tensura's TensuraRace: a race with base max magicule and aura, and the EP its evolution into it requires.
package io.github.manasmods.tensura.race;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class TensuraRace extends ManasRace {
    private final double baseMagicule, baseAura, evolutionEP;

    public TensuraRace(List<ResourceLocation> intrinsicSkills, List<ResourceLocation> nextEvolutions, double baseMagicule, double baseAura, double evolutionEP) {
        super(intrinsicSkills, nextEvolutions);
        this.baseMagicule = baseMagicule;
        this.baseAura = baseAura;
        this.evolutionEP = evolutionEP;
    }

    public double getMaxBaseMagicule() { return baseMagicule; }

    public double getMaxBaseAura() { return baseAura; }

    // What evolving from the previous race into this one takes, each with its share of the progress.
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance previous, LivingEntity entity) {
        return evolutionEP > 0 ? Map.of(new EvolutionRequirement.EPRequirement(evolutionEP), 1f) : Map.of();
    }
}
