// Stand-in for FTB Quests' Quest: a titled set of tasks in a chapter; its tasks can be started once its dependencies are done.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class Quest extends QuestObject {
    private final Component title;
    private final List<Task> tasks = new ArrayList<>();
    final List<QuestObject> dependencies = new ArrayList<>();

    public Quest(Chapter chapter, Component title) {
        this.title = title;
        chapter.quests.add(this);
    }

    public Component getTitle() { return title; }

    public List<Task> getTasks() { return tasks; }

    public void addDependency(QuestObject o) { dependencies.add(o); }
}
