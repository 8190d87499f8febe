/*
 * Loads a level-to-points table from a JSON file in the config directory and rewrites that file
 * with the table in use, so absent fields show up with their defaults. The static table starts as
 * the built-in defaults and is swapped whole by load, so lookups reflect the file only after load
 * runs. pointsAt finds one level's grant by scanning the brackets in list order. budget sums those
 * grants over levels 1 to level, on top of a flat base.
 */
package com.selterel.progression.rpg;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selterel.SelteRel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Maps character level to the attribute points granted at that level. Configurable via
 * config/tensura_classes/attribute_points.json.
 */
public final class AttributeTable {
    private AttributeTable() {}

    public static final class Bracket {
        public int from;
        public int to;
        public int points;

        Bracket() {}

        Bracket(int from, int to, int points) {
            this.from = from;
            this.to = to;
            this.points = points;
        }
    }

    public static final class Table {
        /**
         * Defaults: levels 1–6 grant 3 each, 7–12 grant 4 and 13–20 grant 5; higher levels fall to
         * beyond_last_bracket.
         */
        public List<Bracket> brackets = List.of(
                new Bracket(1, 6, 3),
                new Bracket(7, 12, 4),
                new Bracket(13, 20, 5));
        public int beyond_last_bracket = 5;
        public int without_class = 0;
        public boolean replace_rpg_level_points = true;
        public boolean refund_overspent_once = true;
    }

    /**
     * Gson builds Table through its no-arg constructor, so any field missing from the JSON keeps
     * the default above.
     */
    private static Table table = new Table();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static Table get() {
        return table;
    }

    public static void load() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("tensura_classes").resolve("attribute_points.json");
        try {
            Table loaded = Files.exists(path) ? GSON.fromJson(Files.readString(path), Table.class) : null;
            // A missing or empty file, or an explicit null bracket list, falls back to a full
            // default table, because pointsAt iterates brackets unguarded.
            if (loaded == null || loaded.brackets == null) {
                loaded = new Table();
            }
            table = loaded;
            Files.createDirectories(path.getParent());
            // If writing fails, the table loaded above stays in use. A failed read or parse keeps
            // the previous table.
            Files.writeString(path, GSON.toJson(table));
        } catch (Exception e) {
            SelteRel.LOGGER.warn("Could not read {}: {}", path, e.toString());
        }
    }

    /** Points granted at a given level (0 for levels not covered by any bracket below the last one). */
    public static int pointsAt(int level) {
        if (level <= 0) {
            return 0;
        }
        int last = 0;
        for (Bracket b : table.brackets) {
            // The first matching bracket wins, so overlapping ranges resolve by list order.
            if (level >= b.from && level <= b.to) {
                return b.points;
            }
            last = Math.max(last, b.to);
        }
        // With the defaults, level 25 exceeds the last "to" of 20 and gets 5. With brackets 1–6
        // and 10–20, level 8 falls in the gap and gets 0.
        return level > last ? table.beyond_last_bracket : 0;
    }

    /** Total points owed for a class level, on top of the classless base. */
    public static long budget(boolean hasClass, int level) {
        // The base is always added, class or not. With the defaults, a class at level 8 gives 0 +
        // 6×3 + 2×4 = 26. A level of 0 or below adds nothing.
        long total = table.without_class;
        if (hasClass) {
            for (int lvl = 1; lvl <= level; lvl++) {
                total += pointsAt(lvl);
            }
        }
        return total;
    }
}
