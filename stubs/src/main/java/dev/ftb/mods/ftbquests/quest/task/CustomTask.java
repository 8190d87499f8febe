// Stand-in for FTB Quests' CustomTask: a task that other mods complete through code.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

/**
 * Keeps Task's fixed maximum of 1; FTB Quests' CustomTask has a settable maximum progress.
 */
public class CustomTask extends Task {
    public CustomTask(Quest quest) { super(quest); }
}
