package com.selterel.progression.level;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selterel.SelteRel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/** The progression's global parameters — editable in progression.json. */
public final class ProgressionRules {
    private ProgressionRules() {}

    public static final class Bracket {
        public int from;
        public int to;
        public int points;

        /**
         * No-arg constructor used by Gson when it reads brackets from JSON.
         */
        Bracket() {}

        Bracket(int from, int to, int points) {
            this.from = from;
            this.to = to;
            this.points = points;
        }
    }

    public static final class Rules {
        /** Class levels are tied to base Max EP. */
        public boolean ep_driven_levels = true;
        /** Curve of the level thresholds along the race line. */
        public double curve = 1.8;
        /** Line multiplier for races without their own line; 0 = off. */
        public double fallback_line_multiplier = 50.0;
        /** Multiplier for EP gained from kills. */
        public double kill_ep_multiplier = 0.35;
        public boolean no_ep_from_environment_deaths = true;
        /** Base EP is capped below the next level's threshold while that level's
         *  requirements are unmet. */
        public boolean ep_lock = true;
        /** Dying to a boss costs one class level, the nodes above it and part of the base EP. */
        public boolean boss_death_costs_level = true;
        /** Class skill points per level. */
        public List<Bracket> skill_points = new ArrayList<>(List.of(
                new Bracket(2, 6, 2), new Bracket(7, 12, 3), new Bracket(13, 20, 4)));
        /** true = switch off the RPG System's EP-level SP and use these points instead. */
        public boolean replace_rpg_skill_points = true;
        /** Unexplained base EP gains are written to the server log. */
        public boolean log_unexplained_ep = true;
    }

    private static Rules rules = new Rules();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static Rules get() { return rules; }

    public static void load() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("tensura_classes").resolve("progression.json");
        try {
            Rules r = null;
            if (Files.exists(path)) r = GSON.fromJson(Files.readString(path), Rules.class);
            // A missing or empty file falls back to the defaults.
            if (r == null) r = new Rules();
            // A null list in the file is replaced with the default brackets.
            if (r.skill_points == null) r.skill_points = new Rules().skill_points;
            rules = r;
            Files.createDirectories(path.getParent());
            // Writes the merged result back, so missing fields appear in the file with their
            // defaults.
            Files.writeString(path, GSON.toJson(rules));
        } catch (Exception e) {
            // On any error the previously loaded rules stay in force.
            SelteRel.LOGGER.warn("Could not read {}: {}", path, e.toString());
        }
    }

    /** Skill points granted by one level-up. */
    public static int skillPointsAt(int level) {
        for (Bracket b : rules.skill_points) {
            // The first matching bracket wins. Levels outside every bracket, including level 1 by
            // default, give 0.
            if (level >= b.from && level <= b.to) return b.points;
        }
        return 0;
    }

    /** Total skill points accumulated up to a level (levels 1..level). */
    public static int skillPointsUpTo(int level) {
        int total = 0;
        // Levels of 0 or below give 0. With the defaults, level 6 totals 5 × 2 = 10.
        for (int k = 1; k <= level; k++) total += skillPointsAt(k);
        return total;
    }
}
