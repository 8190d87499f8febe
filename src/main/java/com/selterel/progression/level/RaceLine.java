/*
 * Maps a player's current race to a Span of EP values. The start is the root race's base magicule
 * plus aura, the cap is the largest EP evolution requirement reachable from that root, and
 * finalRace names the race that carries that requirement. of() finds the current race, walks back
 * to a root through first previous evolutions, then walks forward breadth-first. Results are
 * cached per root name and sorted affinity list until clear() is called. threshold and levelFor
 * turn a Span into a 1..MAX_LEVEL curve. Every race lookup swallows any Throwable and yields null,
 * an empty list or zero instead.
 */
package com.selterel.progression.level;

import com.selterel.affinity.Affinity;
import com.selterel.logic.ClassLogic;
import com.selterel.data.PlayerClassData;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class RaceLine {
    private RaceLine() {}

    /**
     * start and cap are EP values; cap is greater than start in every Span that of() builds, and
     * finalRace is empty when no EP requirement was found.
     */
    public record Span(ResourceLocation root, double start, double cap, String finalRace) {}

    /**
     * Keys look like "rootName|affA,affB". The map is static and shared across players, and only
     * clear() empties it.
     */
    private static final Map<String, Span> CACHE = new HashMap<>();

    public static void clear() {
        CACHE.clear();
    }

    /**
     * Returns null when the player has no race or the race API throws.
     */
    static ManasRace current(Player player) {
        try {
            return RaceAPI.getRaceFrom(player).getRace().map(ManasRaceInstance::getRace).orElse(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Evolutions come from a fresh default instance of the race, not the player's own instance. A
     * null result or a failure becomes an empty list.
     */
    static List<ManasRace> next(ManasRace race, Player player) {
        try {
            List<ManasRace> value = race.createDefaultInstance().getNextEvolutions(player);
            return value == null ? List.of() : value;
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    static List<ManasRace> previous(ManasRace race, Player player) {
        try {
            List<ManasRace> value = race.createDefaultInstance().getPreviousEvolutions(player);
            return value == null ? List.of() : value;
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    /**
     * Gives the largest EPRequirement for evolving into race from source, using race itself when
     * source is null. For example, requirements of EP 40000, EP 100000 and one non-EP entry give
     * 100000. Non-Tensura races and failures give 0.
     */
    static double requirement(ManasRace race, ManasRace source, Player player) {
        if (!(race instanceof TensuraRace tensuraRace)) return 0.0D;
        try {
            ManasRaceInstance sourceInstance = source == null
                    ? race.createDefaultInstance()
                    : source.createDefaultInstance();
            double max = 0.0D;
            for (EvolutionRequirement requirement : tensuraRace.getEvolutionRequirements(sourceInstance, player).keySet()) {
                if (requirement instanceof EvolutionRequirement.EPRequirement epRequirement) {
                    max = Math.max(max, epRequirement.getRequirement());
                }
            }
            return max;
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Follows only the first previous evolution at each step. The visited set ends loops: for
     * A→B→A it stops on the second visit to A and returns A.
     */
    static ManasRace root(ManasRace race, Player player) {
        ManasRace current = race;
        Set<ManasRace> visited = new HashSet<>();
        while (visited.add(current)) {
            List<ManasRace> previous = previous(current, player);
            if (previous.isEmpty() || previous.get(0) == null) break;
            current = previous.get(0);
        }
        return current;
    }

    public static Span of(Player player) {
        ManasRace current = current(player);
        if (current == null || current.getRegistryName() == null) return null;

        ManasRace root = root(current, player);
        // Falls back to the current race's name when the root has no registry name.
        ResourceLocation rootName = root.getRegistryName() == null ? current.getRegistryName() : root.getRegistryName();
        String affinityKey = "";
        // The TreeSet sorts the affinities, so the key does not depend on their order. On failure
        // the key stays empty and the span is cached under the root name alone.
        try {
            affinityKey = String.join(",", new TreeSet<>(Affinity.affinities(player, ClassLogic.data(player))));
        } catch (Throwable ignored) {
        }

        String cacheKey = rootName + "|" + affinityKey;
        Span cached = CACHE.get(cacheKey);
        if (cached != null) return cached;

        double start = 0.0D;
        if (root instanceof TensuraRace tensuraRoot) {
            try {
                start = tensuraRoot.getMaxBaseMagicule() + tensuraRoot.getMaxBaseAura();
            } catch (Throwable ignored) {
            }
        }

        // Breadth-first walk over the evolution tree, keeping the highest EP requirement found
        double cap = 0.0D;
        String finalRace = "";
        Deque<ManasRace> queue = new ArrayDeque<>();
        Set<ManasRace> visited = new HashSet<>();
        queue.add(root);
        visited.add(root);
        // Stops once the queue is empty or 400 distinct races have been seen.
        while (!queue.isEmpty() && visited.size() < 400) {
            ManasRace source = queue.poll();
            for (ManasRace next : next(source, player)) {
                if (next == null) continue;
                // The requirement depends on the source, so a race reached from two parents is
                // scored once per edge. finalRace changes only on a strictly larger value, so ties
                // keep the first race found in breadth-first order.
                double requirement = requirement(next, source, player);
                if (requirement > cap) {
                    cap = requirement;
                    finalRace = next.getRegistryName() == null ? "" : next.getRegistryName().toString();
                }
                if (visited.add(next)) queue.add(next);
            }
        }

        // A root without a positive base magicule and aura falls back to a start of 1000.
        if (start <= 0.0D) start = 1000.0D;
        // Nothing is cached on this path, so the whole walk runs again on every call.
        if (cap <= start && ProgressionRules.get().fallback_line_multiplier <= 0) return null; // no line: levels don't follow EP
        // For example, start 1000 with a multiplier of 5 gives a cap of 5000.
        if (cap <= start) cap = start * ProgressionRules.get().fallback_line_multiplier;
        Span span = new Span(rootName, start, cap, finalRace);
        CACHE.put(cacheKey, span);
        return span;
    }

    /**
     * Levels 1 and below need 0. Above that, progress is (min(19, level−1)/19)^curve, and level 20
     * or higher reaches the cap. For example, with curve 2 and level 11: (10/19)² ≈ 0.277, so with
     * start 1000 and cap 5000 the threshold is about 2108.
     */
    public static double threshold(Span span, int level) {
        if (level <= 1) return 0.0D;
        double progress = Math.pow(Math.min(19, level - 1) / 19.0D, ProgressionRules.get().curve);
        return span.start + (span.cap - span.start) * progress;
    }

    /**
     * Returns the highest level in 2..MAX_LEVEL whose threshold the points meet, or 1 if none.
     * Points below threshold(2), which is at least start, stay at level 1.
     */
    public static int levelFor(Span span, double points) {
        int level = 1;
        for (int i = 2; i <= PlayerClassData.MAX_LEVEL; i++) {
            if (points >= threshold(span, i)) level = i;
        }
        return level;
    }
}
