package com.selterel.progression.quest;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.CustomTask;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The FTB Quests side of the {@link QuestHooks} bridge. It references the FTB API and is only
 * touched after {@link QuestHooks} confirms {@code ftbquests} is installed.
 *
 * <h3>Tag convention</h3>
 * Every quest-task event tag is namespaced {@code sd:*} and attached either to a {@code CustomTask}
 * or to its quest. A single {@code complete(player, tag)} call walks every tagged task for that
 * team and completes it.
 *
 * <p>The task index is rebuilt whenever {@link ServerQuestFile#INSTANCE} changes reference OR the
 * indexed task count changes.
 */
final class FtbQuestBridge {
    private FtbQuestBridge() {}

    private static Object cachedFile;
    /**
     * -1 never matches a real size, so the first call always builds.
     */
    private static int cachedSize = -1;
    private static final Map<String, List<Task>> BY_TAG = new HashMap<>();

    /** Rebuild the tag→CustomTask index when the quest file changes reference OR its task
     *  count changes. */
    private static void index() {
        ServerQuestFile f = ServerQuestFile.INSTANCE;
        // With no quest file loaded, the existing index is kept as it is.
        if (f == null) return;
        List<Task> all = f.getAllTasks();
        // Reference identity plus task count is the only change test. A reload that keeps both
        // keeps the old index.
        if (f == cachedFile && all.size() == cachedSize) return;
        BY_TAG.clear();
        for (Task t : all) {
            // Only CustomTask entries are indexed.
            if (!(t instanceof CustomTask)) continue;
            for (String tag : t.getTags()) {               // per-task tags
                if (tag.startsWith("sd:")) BY_TAG.computeIfAbsent(tag, k -> new ArrayList<>()).add(t);
            }
            // A task carrying the same tag both itself and through its quest is listed twice under
            // that tag.
            for (String tag : t.getQuest().getTags()) {    // inherit the quest's tags
                if (tag.startsWith("sd:")) BY_TAG.computeIfAbsent(tag, k -> new ArrayList<>()).add(t);
            }
        }
        cachedFile = f;
        cachedSize = all.size();
    }

    /** Whether any loaded quest-task carries {@code tag}. */
    static boolean known(String tag) {
        index();
        return BY_TAG.containsKey(tag);
    }

    /** Force-complete every custom task carrying {@code tag} for the player's team. Returns how
     *  many were newly completed. Skips tasks already done and quests whose prerequisites aren't
     *  met ({@code canStartTasks}). */
    static int complete(ServerPlayer player, String tag) {
        index();
        List<Task> tasks = BY_TAG.get(tag);
        // An unknown tag completes nothing.
        if (tasks == null) return 0;
        TeamData team = TeamData.get(player);
        if (team == null) return 0;
        int done = 0;
        for (Task t : tasks) {
            if (team.isCompleted(t)) continue;
            // Tasks of quests whose prerequisites aren't met are left alone, and not counted.
            if (!team.canStartTasks(t.getQuest())) continue;
            // Sets progress to the task's maximum.
            team.setProgress(t, t.getMaxProgress());
            done++;
        }
        return done;
    }

    /**
     * The player's current <em>objective</em> — the title of the first un-done quest (in
     * {@code sd_*}-chapter file order) whose prerequisites they meet, as {@code Chapter › Quest}
     * — or null when every objective is met / nothing is available yet.
     */
    static Component objective(ServerPlayer player) {
        ServerQuestFile f = ServerQuestFile.INSTANCE;
        if (f == null) return null;
        TeamData team = TeamData.get(player);
        if (team == null) return null;
        List<Chapter> chapters = new ArrayList<>(f.getAllChapters());
        chapters.removeIf(c -> !c.getFilename().startsWith("sd_"));
        // Filenames sort as strings, so "sd_10" comes before "sd_2".
        chapters.sort(Comparator.comparing(Chapter::getFilename));
        for (Chapter c : chapters) {
            for (Quest q : c.getQuests()) {
                if (team.isCompleted(q)) continue;
                if (!team.canStartTasks(q)) continue;
                // The first available quest wins; later chapters are never checked.
                return Component.empty()
                        .append(c.getTitle()).append(Component.literal(" › ")).append(q.getTitle());
            }
        }
        return null;
    }
}
