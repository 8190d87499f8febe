// Stand-in for FTB Quests' TeamData: one FTB team's quest progress.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class TeamData {
    private final Map<Task, Long> progress = new HashMap<>();

    /** The progress of the player's FTB team (the player's own while no team manager runs); null without a quest book. */
    public static TeamData get(Player player) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) return null;
        UUID team = player.getUUID();
        if (player instanceof ServerPlayer sp && FTBTeamsAPI.api().isManagerLoaded())
            team = FTBTeamsAPI.api().getManager().getTeamForPlayer(sp).get().getId();
        return file.teamData.computeIfAbsent(team, k -> new TeamData());
    }

    public long getProgress(Task task) { return progress.getOrDefault(task, 0L); }

    // A task reaching its maximum is announced (as FTB Quests' toast): the quest's title, and whether the whole quest is done.
    public void setProgress(Task task, long value) {
        boolean was = isCompleted(task);
        progress.put(task, Math.max(0, Math.min(value, task.getMaxProgress())));
        // Only prints to the console; FTB Quests shows completion toasts to the team's players.
        if (!was && isCompleted(task))
            System.out.println("[ftbquests] " + (isCompleted(task.getQuest()) ? "Quest completed: " : "Task completed: ") + task.getQuest().getTitle().getString());
    }

    public boolean isCompleted(QuestObject o) {
        if (o instanceof Task t) return getProgress(t) >= t.getMaxProgress();
        if (o instanceof Quest q) return q.getTasks().stream().allMatch(this::isCompleted);
        return o instanceof Chapter c && c.getQuests().stream().allMatch(this::isCompleted);
    }

    public boolean canStartTasks(Quest quest) { return quest.dependencies.stream().allMatch(this::isCompleted); }
}
