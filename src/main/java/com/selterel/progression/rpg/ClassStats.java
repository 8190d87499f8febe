/*
 * Fixed per-class stat tables and progression constants, keyed by class id. Each profile lists a
 * primary, a default secondary and a third stat, and a subclass may override the secondary. growth
 * turns class level into an automatic bonus for one stat from those three roles. gate and
 * pointsFor are plain lookups over the level tables below.
 */
package com.selterel.progression.rpg;

import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Per-class primary/secondary/third stat profile. Primary +0.5/lvl, secondary +0.3/lvl,
 * third stat +0.15/lvl (floored).
 */
public final class ClassStats {
    private ClassStats() {}

    /**
     * The order sets how Rpg.totalAllocated walks the stats. Each name must match a Tensura
     * Evolution Stat constant, since RpgImpl resolves them with valueOf.
     */
    public static final List<String> STATS = List.of(
            "STRENGTH", "DEXTERITY", "CONSTITUTION", "VITALITY", "INTELLIGENCE", "WISDOM");

    /**
     * Array index 0 is the primary, 1 the default secondary and 2 the third stat. In every entry
     * the primary differs from the other two.
     */
    private static final Map<String, String[]> PROFILE = Map.ofEntries(
            Map.entry("barbarian", new String[]{"STRENGTH", "CONSTITUTION", "VITALITY"}),
            Map.entry("bard", new String[]{"INTELLIGENCE", "VITALITY", "DEXTERITY"}),
            Map.entry("blood_hunter", new String[]{"STRENGTH", "VITALITY", "DEXTERITY"}),
            Map.entry("cleric", new String[]{"WISDOM", "CONSTITUTION", "VITALITY"}),
            Map.entry("druid", new String[]{"WISDOM", "VITALITY", "INTELLIGENCE"}),
            Map.entry("fighter", new String[]{"STRENGTH", "CONSTITUTION", "DEXTERITY"}),
            Map.entry("gunslinger", new String[]{"DEXTERITY", "WISDOM", "VITALITY"}),
            Map.entry("illrigger", new String[]{"STRENGTH", "INTELLIGENCE", "CONSTITUTION"}),
            Map.entry("magus", new String[]{"INTELLIGENCE", "STRENGTH", "DEXTERITY"}),
            Map.entry("monk", new String[]{"DEXTERITY", "WISDOM", "VITALITY"}),
            Map.entry("monster_hunter", new String[]{"STRENGTH", "DEXTERITY", "CONSTITUTION"}),
            Map.entry("paladin", new String[]{"STRENGTH", "VITALITY", "CONSTITUTION"}),
            Map.entry("ranger", new String[]{"DEXTERITY", "WISDOM", "CONSTITUTION"}),
            Map.entry("rogue", new String[]{"DEXTERITY", "WISDOM", "STRENGTH"}),
            Map.entry("sorcerer", new String[]{"INTELLIGENCE", "VITALITY", "CONSTITUTION"}),
            Map.entry("warlock", new String[]{"INTELLIGENCE", "CONSTITUTION", "WISDOM"}),
            Map.entry("wizard", new String[]{"INTELLIGENCE", "WISDOM", "VITALITY"}));

    /** Subclass overrides for the secondary stat (ignored when equal to the class primary). */
    private static final Map<String, String> SUB_SECONDARY = Map.ofEntries(
            Map.entry("arcane_trickster", "INTELLIGENCE"),
            Map.entry("eldritch_knight", "INTELLIGENCE"),
            Map.entry("psi_warrior", "INTELLIGENCE"),
            Map.entry("assassin", "STRENGTH"),
            Map.entry("champion", "STRENGTH"),
            Map.entry("battle_master", "DEXTERITY"),
            Map.entry("moon", "CONSTITUTION"),
            Map.entry("wild_heart", "VITALITY"),
            Map.entry("shadow", "DEXTERITY"),
            Map.entry("mercy", "VITALITY"),
            Map.entry("bladesinger", "DEXTERITY"),
            Map.entry("hexblade", "STRENGTH"),
            Map.entry("ghostslayer", "WISDOM"),
            Map.entry("lycan", "CONSTITUTION"),
            Map.entry("devourer", "VITALITY"),
            Map.entry("deadeye", "WISDOM"),
            Map.entry("high_roller", "VITALITY"),
            Map.entry("shadowmaster", "DEXTERITY"),
            Map.entry("painkiller", "VITALITY"),
            Map.entry("heavens_guard", "CONSTITUTION"));

    // Gate table: {level, first gate value, second gate value}.
    private static final int[][] GATES = {
            {3, 4, 0}, {5, 8, 0}, {9, 16, 8}, {11, 22, 11}, {15, 32, 16}, {17, 40, 20}, {20, 50, 25}
    };

    public static final int SUBCLASS_SECONDARY = 3;
    public static final int CAPSTONE_PRIMARY = 55;
    public static final int CAPSTONE_SECONDARY = 28;
    /**
     * On these levels pointsFor grants ASI_POINTS instead of the usual single point.
     */
    public static final int[] ASI_LEVELS = {4, 8, 12, 16, 19};
    public static final int ASI_POINTS = 5;

    public static String[] profile(String classId) {
        // Class ids are lowercased before lookup. A null or unknown id yields null.
        return classId == null ? null : PROFILE.get(classId.toLowerCase(Locale.ROOT));
    }

    public static String primary(String classId) {
        String[] p = profile(classId);
        return p == null ? null : p[0];
    }

    public static String secondary(String classId, String subclassId) {
        // Subclass ids are matched exactly as passed, without lowercasing.
        if (subclassId != null && SUB_SECONDARY.containsKey(subclassId)) {
            String s = SUB_SECONDARY.get(subclassId);
            // An override equal to the primary is dropped for the profile secondary. For example,
            // fighter with champion (STRENGTH) gets CONSTITUTION. With an unknown class the
            // primary is null, so the override is still returned.
            if (!s.equals(primary(classId))) {
                return s;
            }
        }
        String[] p = profile(classId);
        return p == null ? null : p[1];
    }

    /** Auto growth: floor of (lvl*0.5 primary + lvl*0.3 secondary + lvl*0.15 third). */
    public static int growth(PlayerClassData data, String stat) {
        if (data == null || !data.hasClass()) {
            return 0;
        }
        String[] p = profile(data.classId);
        if (p == null) {
            return 0;
        }
        // An override can land on the third stat. Fighter with battle_master makes DEXTERITY the
        // secondary, so the profile's CONSTITUTION gets nothing.
        String sec = secondary(data.classId, data.subclassId);
        double gain = 0;
        // The primary never equals the resolved secondary, so it gains only 0.5 per level. At
        // level 7 that is 3.5, floored to 3.
        if (stat.equals(p[0])) {
            gain += data.level * 0.5;
        }
        if (stat.equals(sec)) {
            gain += data.level * 0.3;
        }
        // A stat that is both the third and the secondary takes 0.3, not 0.45. At level 10 in the
        // battle_master case above, DEXTERITY gets 3.
        if (stat.equals(p[2]) && !stat.equals(sec)) {
            gain += data.level * 0.15;
        }
        // Flooring applies to the summed gain, not to each term.
        return (int) Math.floor(gain);
    }

    /** The two gate values for a gate level, or null if the level has no gate. */
    public static int[] gate(int level) {
        // A fresh two-element array is returned per call. gate(9) gives {16, 8}, and gate(4) gives
        // null.
        for (int[] g : GATES) {
            if (g[0] == level) {
                return new int[]{g[1], g[2]};
            }
        }
        return null;
    }

    public static int pointsFor(int level) {
        for (int asi : ASI_LEVELS) {
            if (asi == level) {
                return ASI_POINTS;
            }
        }
        // Level 4 gives 5, level 2 gives 1, and level 1 or below gives 0.
        return level > 1 ? 1 : 0;
    }

    public static String statName(String stat) {
        // Example: "STRENGTH" becomes "tensura_classes.rpg.strength".
        return "tensura_classes.rpg." + stat.toLowerCase(Locale.ROOT);
    }

    public static boolean isClass(ClassDefs.RpgClass rc) {
        // The id is matched exactly, without the lowercasing that profile applies.
        return rc != null && PROFILE.containsKey(rc.id);
    }
}
