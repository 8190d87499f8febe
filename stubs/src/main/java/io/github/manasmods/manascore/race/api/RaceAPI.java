// Stand-in for ManasCore's RaceAPI: the race registry and each entity's race storage (by UUID).
package io.github.manasmods.manascore.race.api;

import dev.architectury.registry.registries.Registrar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;

public final class RaceAPI {
    private static final Registrar<ManasRace> REGISTRY = new Registrar<>();
    private static final Map<UUID, Races> RACES = new HashMap<>();

    private RaceAPI() {}

    public static Registrar<ManasRace> getRaceRegistry() { return REGISTRY; }

    public static synchronized Races getRaceFrom(LivingEntity entity) { return RACES.computeIfAbsent(entity.getUUID(), u -> new Races()); }
}
