package com.selterel.progression.quest;

import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.progression.party.Parties;
import com.selterel.progression.party.PartyRoster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * FTB Quests integration — fires quest-task events when the player reaches an RPG milestone.
 *
 * <p><b>Optional dependency:</b> {@link #quests()} is {@code ModList.isLoaded("ftbquests")},
 * and the only class that references the FTB API ({@link FtbQuestBridge}) is touched ONLY
 * after that check passes — without FTB Quests this just does nothing.
 *
 * <p>Already-completed tasks are skipped, so a repeated poll never double-completes.
 */
public final class QuestHooks {
    private QuestHooks() {}
    /**
     * Null means not checked yet.
     */
    private static Boolean ftbq;

    /** Whether FTB Quests is installed (cached). */
    public static boolean quests() {
        // Checked once, then served from the cache.
        return ftbq != null ? ftbq : (ftbq = net.neoforged.fml.ModList.get().isLoaded("ftbquests"));
    }

    /** Reach an RPG milestone — force-completes every quest-task tagged with
     *  {@code tag} (see the {@code sd:*} convention in {@link FtbQuestBridge}). No-op when
     *  FTB Quests isn't installed; errors are swallowed. */
    public static void fire(ServerPlayer p, String tag) {
        if (!quests()) return;
        // Any error, including a linkage error from the FTB API, is dropped. The completion count
        // is unused.
        try { FtbQuestBridge.complete(p, tag); } catch (Throwable ignored) {}
    }

    /** The player's current quest objective — the title of their first incomplete
     *  {@code sd}-chapter quest, or null when everything available is done / FTB Quests is
     *  absent. */
    public static net.minecraft.network.chat.Component objective(ServerPlayer p) {
        if (!quests()) return null;
        try { return FtbQuestBridge.objective(p); }
        catch (Throwable ignored) { return null; }
    }

    /**
     * Poll the milestones — class, stats, party, EP totals, dimensions and guides — and fire
     * each reached one. Safe to call repeatedly; completion is idempotent.
     */
    public static void poll(ServerPlayer p) {
        // Fires every reached tag on every call. Repeats are harmless only because complete skips
        // finished tasks.
        PlayerClassData d = ClassLogic.data(p);
        // Class/path milestones.
        if (d.hasClass()) {
            fire(p, "sd:class_chosen");
            fire(p, "sd:class_" + d.classId);
            // Thresholds are cumulative. For example, level 10 fires 3, 5 and 9.
            for (int lv : new int[]{3, 5, 9, 11, 15, 17, 20})
                if (d.level >= lv) fire(p, "sd:class_level_" + lv);
            if (d.subclassId != null && !d.subclassId.isEmpty()) fire(p, "sd:subclass");
            if (!d.learnedSpells.isEmpty()) fire(p, "sd:spell_learned");
        }
        if (d.affinity != null && !d.affinity.isEmpty()) fire(p, "sd:soul_element");
        // Stat milestones — from the allocated-points read.
        if (com.selterel.progression.rpg.Rpg.loaded()) {
            long total = com.selterel.progression.rpg.Rpg.totalAllocated(p);
            if (total >= 5) fire(p, "sd:stats_allocated");
            // For example, a total of 150 fires stats_50 and stats_100.
            for (int t : new int[]{50, 100, 200, 400}) if (total >= t) fire(p, "sd:stats_" + t);
            if (d.hasClass()) {
                String primary = com.selterel.progression.rpg.ClassStats.primary(d.classId);
                if (primary != null
                        && com.selterel.progression.rpg.Rpg.effective(p, primary) >= 25)
                    fire(p, "sd:primary_25");
            }
        }
        // Party milestones — roster recruits plus team members.
        java.util.UUID team = Parties.ftb() ? Parties.party(p) : null;
        if (team != null) {
            fire(p, "sd:party_joined");
            // Roster recruits and team members count together toward four.
            if (PartyRoster.count(p.server, team) + Parties.memberCount(team) >= 4)
                fire(p, "sd:party_four");
        }

        // EP milestones — Tensura Energy Points (can be large; double).
        double ep = 0;
        try { ep = io.github.manasmods.tensura.util.EnergyHelper.getMaxEP(p); }
        catch (Throwable ignored) {}
        // Tags use the plain number, such as "sd:ep_10000" and "sd:ep_1000000". The underscores
        // exist only in the source.
        for (long t : new long[]{10_000L, 100_000L, 1_000_000L})
            if (ep >= t) fire(p, "sd:ep_" + t);

        // Dimension explorer — our own persisted set of visited dimensions (survives relog).
        CompoundTag cur = p.getPersistentData().getCompound("tc_dims");
        String here = p.level().dimension().location().toString();
        // Records the current dimension before counting, so it counts on this same poll.
        if (!cur.contains(here)) {
            cur.putBoolean(here, true);
            p.getPersistentData().put("tc_dims", cur);
        }
        int count = 0, aoa = 0;
        for (String dim : cur.getAllKeys()) {
            // The overworld is excluded. An aoa3 dimension counts toward both totals.
            if (!dim.equals("minecraft:overworld")) count++;       // "other world" = not overworld
            if (dim.startsWith("aoa3:")) aoa++;
        }
        for (int t : new int[]{3, 5, 10}) if (count >= t) fire(p, "sd:dims_" + t);
        if (aoa >= 3) fire(p, "sd:aoa_realms_3");

        // Guide meetings — our own persisted set of guides this player has spoken to.
        CompoundTag met = p.getPersistentData().getCompound("tc_guides_met");
        // This set is only read here; 8 or more also fires guides_3.
        if (met.size() >= 3) fire(p, "sd:guides_3");
        if (met.size() >= 8) fire(p, "sd:guides_8");
    }
}
