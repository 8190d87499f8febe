// Stand-in for ManasCore's Races: an entity's race storage.
package io.github.manasmods.manascore.race.api;

import java.util.Optional;

public class Races {
    private ManasRaceInstance race;

    public Optional<ManasRaceInstance> getRace() { return Optional.ofNullable(race); }

    public void setRace(ManasRace race, boolean notify) { this.race = race == null ? null : new ManasRaceInstance(race); }
}
