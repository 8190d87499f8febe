/*
 * Stores one player's class progress (class, subclass, level, xp, points, unlocked nodes, skills,
 * spells, kits, morph and cooldown state) and turns it to and from a CompoundTag for saving and
 * for client sync. Point totals come from the level plus awards, minus the cost of each unlocked
 * node as looked up in ClassDefs. Perk values are read from two runtime maps that are never
 * written to NBT, so they must be rebuilt after loading.
 */
package com.selterel.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/** All per-player class state. */
public class PlayerClassData implements INBTSerializable<CompoundTag> {
    public static final int MAX_LEVEL = 20;

    /**
     * Empty string means no class; hasClass also treats null as no class.
     */
    public String classId = "";
    public String subclassId = "";   // chosen class evolution ("" if none)
    public int level = 0;
    public double xp = 0;
    public int bonusPoints = 0;
    /**
     * LinkedHashSet keeps insertion order, so the NBT list and the restored set keep the order in
     * which nodes were unlocked.
     */
    public final LinkedHashSet<String> unlocked = new LinkedHashSet<>(); // node ids
    public final LinkedHashSet<String> grantedSkills = new LinkedHashSet<>();
    /**
     * Plain HashSet, so the saved order of kit ids is not stable from one save to the next.
     */
    public final Set<String> claimedKits = new HashSet<>();
    public int resets = 0;
    public String affinity = "";
    public final LinkedHashSet<String> learnedSpells = new LinkedHashSet<>();
    public final LinkedHashSet<String> pendingSkills = new LinkedHashSet<>();

    /** Current morph id, "" if none. */
    public String morph = "";
    public String morphSource = "";
    /** Whether Epic Fight mode should be restored. */
    public boolean restoreEpicFight = false;
    /** Game time at which the undying effect is ready again. */
    public long undyingReadyAt = 0L;

    // transient, not saved
    public transient Map<String, Double> perkCache = new HashMap<>();
    /**
     * perk() only reads index 0 of each array as the value added on top of the cached perk.
     */
    public transient Map<String, double[]> timedPerks = new HashMap<>(); // key -> {value, ...}
    public transient Map<UUID, double[]> marks = new HashMap<>();
    public transient int empowerHits = 0;
    public transient long empowerUntil = 0;
    public transient String empowerSkill = "";
    public transient long lastGateNotice = -100000L;

    /**
     * Null-safe because classId is public and can be set to null from outside, although
     * deserialization itself never produces null.
     */
    public boolean hasClass() { return classId != null && !classId.isEmpty(); }

    /** xp needed to gain level 'lvl'. */
    public static int xpForLevel(int lvl) { return 100 + 140 * lvl + 60 * lvl * lvl; }

    /** Total spendable points: one per level, one extra at levels 4, 8, 12, 16 and 19, plus awards. */
    public int totalPoints() {
        int pts = level;
        // At level 10 this gives 10 + 2 (for 4 and 8) = 12 before bonusPoints; at level 20 it
        // gives 20 + 5 = 25.
        for (int l : new int[]{4, 8, 12, 16, 19}) if (level >= l) pts++;
        return pts + bonusPoints;
    }

    public int spentPoints() {
        int s = 0;
        // Ids that ClassDefs no longer knows return null and cost nothing, so stale ids in a save
        // do not consume points.
        for (String id : unlocked) { ClassDefs.Node n = ClassDefs.node(id); if (n != null) s += n.cost; }
        return s;
    }

    /**
     * Clamped at zero so a drop in level or bonusPoints below what is already spent reads as 0,
     * not negative.
     */
    public int availablePoints() { return Math.max(0, totalPoints() - spentPoints()); }

    public void resetAll() {
        classId = ""; subclassId = ""; level = 0; xp = 0; bonusPoints = 0;
        // grantedSkills, resets, affinity, morph fields and undyingReadyAt are not touched here
        // and keep their values.
        unlocked.clear(); claimedKits.clear(); learnedSpells.clear(); pendingSkills.clear(); perkCache.clear(); timedPerks.clear(); marks.clear(); empowerHits = 0;
    }

    /**
     * A key missing from both maps yields 0.0, so callers can multiply by (1 + perk) without
     * checks.
     */
    public double perk(String key) {
        double v = perkCache.getOrDefault(key, 0.0);
        double[] t = timedPerks.get(key);
        if (t != null) v += t[0];
        return v;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider p) {
        CompoundTag t = new CompoundTag();
        // Null fields are written as "" so putString never receives null; the transient fields are
        // not written at all.
        t.putString("class", classId == null ? "" : classId);
        t.putString("subclass", subclassId == null ? "" : subclassId);
        t.putInt("level", level);
        t.putDouble("xp", xp);
        t.putInt("bonus", bonusPoints);
        t.putInt("resets", resets);
        t.putLong("undying", undyingReadyAt);
        t.put("unlocked", list(unlocked));
        t.put("granted", list(grantedSkills));
        t.put("kits", list(claimedKits));
        t.putString("affinity", affinity == null ? "" : affinity);
        t.put("spells", list(learnedSpells));
        t.put("pending", list(pendingSkills));
        t.putString("morph", morph == null ? "" : morph);
        t.putString("morphSource", morphSource == null ? "" : morphSource);
        t.putBoolean("restoreEF", restoreEpicFight);
        return t;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider p, CompoundTag t) {
        classId = t.getString("class");
        subclassId = t.getString("subclass");
        level = t.getInt("level");
        xp = t.getDouble("xp");
        bonusPoints = t.getInt("bonus");
        resets = t.getInt("resets");
        undyingReadyAt = t.getLong("undying");
        // Type 8 is the NBT string tag id, so only string entries are read; a missing key gives an
        // empty list and clears the set.
        read(t.getList("unlocked", 8), unlocked);
        read(t.getList("granted", 8), grantedSkills);
        read(t.getList("kits", 8), claimedKits);
        affinity = t.getString("affinity");
        read(t.getList("spells", 8), learnedSpells);
        read(t.getList("pending", 8), pendingSkills);
        morph = t.getString("morph");
        morphSource = t.getString("morphSource");
        restoreEpicFight = t.getBoolean("restoreEF");
    }

    private static ListTag list(Collection<String> c) {
        ListTag l = new ListTag();
        for (String s : c) l.add(StringTag.valueOf(s));
        return l;
    }

    private static void read(ListTag l, Collection<String> out) {
        // Clearing first replaces the contents of the final sets in place, so entries from a
        // previous load or sync do not linger.
        out.clear();
        for (int i = 0; i < l.size(); i++) out.add(l.getString(i));
    }

    /**
     * The provider is passed as null; serializeNBT never uses it.
     */
    public CompoundTag toSyncTag() { return serializeNBT(null); }

    public void fromSyncTag(CompoundTag t) { deserializeNBT(null, t); }
}
