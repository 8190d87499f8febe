// Stand-in for FTB Quests' QuestObject: a chapter, quest or task, with its tags.
package dev.ftb.mods.ftbquests.quest;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class QuestObject {
    private final Set<String> tags = new LinkedHashSet<>();

    public Set<String> getTags() { return tags; }
}
