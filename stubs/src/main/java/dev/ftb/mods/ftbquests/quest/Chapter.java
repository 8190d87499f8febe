// Stand-in for FTB Quests' Chapter: a titled list of quests, saved under a file name.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class Chapter extends QuestObject {
    private final String filename;
    private final Component title;
    final List<Quest> quests = new ArrayList<>();

    public Chapter(ServerQuestFile file, String filename, Component title) {
        this.filename = filename;
        this.title = title;
        file.chapters.add(this);
    }

    public String getFilename() { return filename; }

    public Component getTitle() { return title; }

    public List<Quest> getQuests() { return quests; }
}
