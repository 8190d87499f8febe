// Stand-in for ManasCore's ManasRace: a race type kept in the race registry.
package io.github.manasmods.manascore.race.api;

public class ManasRace {
}
