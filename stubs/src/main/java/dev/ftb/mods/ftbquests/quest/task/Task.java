// Stand-in for FTB Quests' Task: one goal of a quest, done when a team's progress reaches its maximum.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;

public abstract class Task extends QuestObject {
    private final Quest quest;

    protected Task(Quest quest) {
        this.quest = quest;
        quest.getTasks().add(this);
    }

    public Quest getQuest() { return quest; }

    public long getMaxProgress() { return 1; }
}
