// Stand-in for FTB Quests' ServerQuestFile: the server's quest book (chapters, their quests and tasks, read from SNBT chapter files) and each team's progress.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.CustomTask;
import dev.ftb.mods.ftbquests.quest.task.Task;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.chat.Component;

public class ServerQuestFile {
    /** Set when the server loads its quest book. */
    public static ServerQuestFile INSTANCE;
    final List<Chapter> chapters = new ArrayList<>();
    final Map<UUID, TeamData> teamData = new HashMap<>();

    public List<Chapter> getAllChapters() { return chapters; }

    public List<Task> getAllTasks() {
        List<Task> all = new ArrayList<>();
        for (Chapter c : chapters) for (Quest q : c.getQuests()) all.addAll(q.getTasks());
        return all;
    }

    /** Reads every *.snbt chapter file of the folder (none: an empty book): quests with title, tags, dependencies (quest ids) and tasks ("custom" ones are CustomTasks). */
    @SuppressWarnings("unchecked")
    public static void load(Path folder) {
        ServerQuestFile file = new ServerQuestFile();
        Map<String, Quest> byId = new HashMap<>();
        Map<Quest, List<Object>> deps = new HashMap<>();
        try (var files = Files.isDirectory(folder) ? Files.list(folder) : java.util.stream.Stream.<Path>empty()) {
            for (Path f : files.filter(p -> p.toString().endsWith(".snbt")).sorted().toList()) {
                Map<String, Object> c = (Map<String, Object>) new Snbt(Files.readString(f)).value();
                String name = f.getFileName().toString().replace(".snbt", "");
                Chapter chapter = new Chapter(file, (String) c.getOrDefault("filename", name), Component.literal((String) c.getOrDefault("title", name)));
                for (Object o : (List<Object>) c.getOrDefault("quests", List.of())) {
                    Map<String, Object> q = (Map<String, Object>) o;
                    Quest quest = new Quest(chapter, Component.literal((String) q.getOrDefault("title", q.get("id"))));
                    quest.getTags().addAll((List<String>) (List<?>) q.getOrDefault("tags", List.of()));
                    byId.put((String) q.get("id"), quest);
                    deps.put(quest, (List<Object>) q.getOrDefault("dependencies", List.of()));
                    for (Object to : (List<Object>) q.getOrDefault("tasks", List.of())) {
                        Map<String, Object> t = (Map<String, Object>) to;
                        // Every task type except custom becomes a plain task with maximum progress
                        // 1 in this stub, whereas FTB Quests builds the named task type, such as
                        // an item task whose maximum is its item count.
                        Task task = "custom".equals(t.get("type")) ? new CustomTask(quest) : new Task(quest) {};
                        task.getTags().addAll((List<String>) (List<?>) t.getOrDefault("tags", List.of()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        deps.forEach((q, ids) -> ids.forEach(id -> { if (byId.containsKey(id)) q.addDependency(byId.get(id)); }));
        INSTANCE = file;
    }

    // SNBT as FTB Quests writes it: {key: value} compounds, [..] lists, "strings" and bare words; commas or new lines between entries.
    private static final class Snbt {
        private final String s;
        private int i;

        Snbt(String s) { this.s = s; }

        Object value() {
            char c = skip();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                for (i++; skip() != '}'; ) {
                    String key = word();
                    skip();
                    i++; // ':'
                    m.put(key, value());
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                for (i++; skip() != ']'; ) l.add(value());
                i++;
                return l;
            }
            // Bare numbers stay strings in this stub (count: 4L gives "4L"), whereas FTB Quests
            // reads SNBT numbers as typed values.
            return word();
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',') i++;
            return s.charAt(i);
        }

        private String word() {
            int b = i;
            if (s.charAt(i) == '"') {
                i = s.indexOf('"', b + 1) + 1;
                return s.substring(b + 1, i - 1);
            }
            while ("{}[]:,\" \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            return s.substring(b, i);
        }
    }
}
