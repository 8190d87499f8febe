/*
 * Loads RPG class, skill-tree node and active-skill definitions from JSON resources on the
 * classpath into static tables, and merges later data documents into them. load runs once: it
 * reads the skills file, then the index of class ids, then one file per class, indexing each class
 * and registering its nodes in ALL_NODES. extend calls load first, then adds only skills,
 * subclasses and nodes whose ids are new, recording new skills in EXTENSION_SKILLS and passing
 * each to ON_EXTENSION_SKILL. The nested classes are the shapes Gson fills, and SkillSpec keeps
 * its whole JSON object for fields it has no typed member for.
 */
package com.selterel.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.LoggerFactory;

public final class ClassDefs {
    private ClassDefs() {
    }

    private static final Gson GSON = new Gson();

    public static final Map<String, RpgClass> CLASSES = new LinkedHashMap<>();   // insertion order
    public static final Map<String, SkillSpec> SKILLS = new LinkedHashMap<>();
    public static final Map<String, Node> ALL_NODES = new HashMap<>();           // node id -> node (+ classId)
    private static boolean loaded = false;

    public static synchronized void load() {
        if (loaded) return;
        // The flag is set before any reading, so if a resource read throws, later calls return at
        // once and leave the tables as far as they were filled.
        loaded = true;
        JsonObject skills = read("data/tensura_classes/rpg_skills.json");
        for (JsonElement e : skills.getAsJsonArray("skills")) {
            SkillSpec s = GSON.fromJson(e, SkillSpec.class);
            // The element must be a JSON object; keeping it lets flag, num, obj, arr and str read
            // fields SkillSpec does not declare.
            s.raw = e.getAsJsonObject();
            // Duplicate skill ids in the base file are not checked here: a later entry replaces an
            // earlier one.
            SKILLS.put(s.id, s);
        }
        JsonObject index = read("data/tensura_classes/rpg_index.json");
        for (JsonElement name : index.getAsJsonArray("classes")) {
            String id = name.getAsString();
            // The index entry only names the file; the map key below is the id written inside that
            // file.
            RpgClass c = GSON.fromJson(read("data/tensura_classes/rpg_classes/" + id + ".json"), RpgClass.class);
            c.index();
            CLASSES.put(c.id, c);
            // Node ids share one table across all classes, so a later class's node with an
            // existing id replaces it here while each class's own byId keeps its copy.
            for (Node n : c.nodes) ALL_NODES.put(n.id, n);
        }
        LoggerFactory.getLogger("tensura_classes").info("Loaded {} RPG classes, {} nodes, {} class skills",
                CLASSES.size(), ALL_NODES.size(), SKILLS.size());
    }

    /**
     * Merges skills and subclasses from another data document into the live
     * tables. Ids colliding with existing content are SKIPPED, so the loaded
     * content is never overwritten.
     */
    public static synchronized void extend(JsonObject doc) {
        // Loading first makes the collision checks below see the base content; the nested call
        // takes the same class lock again, which is allowed.
        load();
        if (doc.has("skills")) for (JsonElement e : doc.getAsJsonArray("skills")) {
            SkillSpec s = GSON.fromJson(e, SkillSpec.class);
            s.raw = e.getAsJsonObject();
            if (SKILLS.containsKey(s.id)) continue;
            SKILLS.put(s.id, s);
            EXTENSION_SKILLS.add(s);
            // Runs while the lock is held, once per skill that was actually added; the default
            // does nothing.
            ON_EXTENSION_SKILL.accept(s);
        }
        if (doc.has("subclasses")) for (JsonElement e : doc.getAsJsonArray("subclasses")) {
            // appends one subclass + its nodes to an EXISTING class
            JsonObject o = e.getAsJsonObject();
            RpgClass c = CLASSES.get(o.get("class").getAsString());
            // An entry naming an unknown class is dropped whole, nodes included.
            if (c == null) continue;
            Subclass sub = GSON.fromJson(o.get("subclass"), Subclass.class);
            // An existing subclass id drops the entry with all its nodes, while a single colliding
            // node below is skipped alone.
            if (c.subclass(sub.id) != null) continue;
            c.subclasses.add(sub);
            for (JsonElement n : o.getAsJsonArray("nodes")) {
                Node node = GSON.fromJson(n, Node.class);
                if (ALL_NODES.containsKey(node.id)) continue;
                c.nodes.add(node);
                ALL_NODES.put(node.id, node);
            }
            // Rebuilds the lookups so the appended nodes get classId, a byId entry and a place
            // under their parents.
            c.index();
        }
    }

    /** Skills that arrived via {@link #extend}. */
    public static final List<SkillSpec> EXTENSION_SKILLS = new ArrayList<>();
    /** Called for each newly merged extension skill. */
    public static Consumer<SkillSpec> ON_EXTENSION_SKILL = s -> {};

    private static JsonObject read(String path) {
        try (InputStream in = ClassDefs.class.getClassLoader().getResourceAsStream(path)) {
            // A missing resource is reported through the catch below, wrapped with the path.
            if (in == null) throw new IllegalStateException("Missing resource " + path);
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            throw new RuntimeException("Failed to read " + path, e);
        }
    }

    public static RpgClass get(String id) {
        return id == null ? null : CLASSES.get(id);
    }

    public static Node node(String id) {
        return ALL_NODES.get(id);
    }

    public static class RpgClass {
        public String id, name, color, icon, caster, role, primary, desc, signature;
        public int hit_die;
        public List<Reward> kit = new ArrayList<>();
        public Map<String, List<Requirement>> gates = new HashMap<>();
        public List<Reward> per_level = new ArrayList<>();
        public List<Subclass> subclasses = new ArrayList<>();
        public List<Node> nodes = new ArrayList<>();
        public Spellcasting spellcasting = new Spellcasting();

        public transient Map<String, Node> byId = new HashMap<>();
        public transient Map<String, List<Node>> children = new HashMap<>();

        void index() {
            // Fresh maps replace the old ones, so calling index again after nodes are appended
            // rebuilds both tables completely.
            byId = new HashMap<>();
            children = new HashMap<>();
            for (Node n : nodes) {
                n.classId = id;
                byId.put(n.id, n);
            }
            // A second pass is needed so children are keyed by parent id whatever the node order;
            // a node with two parents is listed under both, and a parent id need not exist in this
            // class.
            for (Node n : nodes)
                for (String p : n.parents)
                    children.computeIfAbsent(p, k -> new ArrayList<>()).add(n);
        }

        public int colorInt() {
            try {
                // The first character is dropped and the rest read as hex, e.g. "#FF8800" gives
                // 16746496; a null or malformed color gives white.
                return Integer.parseInt(color.substring(1), 16);
            } catch (Exception e) {
                return 0xFFFFFF;
            }
        }

        public Subclass subclass(String id) {
            for (Subclass s : subclasses) if (s.id.equals(id)) return s;
            return null;
        }

        public List<Requirement> gateFor(int level) {
            // Gates are keyed by the level as a string, so level 5 looks up "5"; a level without a
            // gate yields an empty list, never null.
            List<Requirement> r = gates.get(String.valueOf(level));
            return r == null ? List.of() : r;
        }
    }

    public static class Subclass {
        public String id, name, desc, signature, root;
        public List<String> unlock_elements = new ArrayList<>();
        public Spellcasting spellcasting;
    }

    public static class Spellcasting {
        public String type = "none";
        public List<String> schools = new ArrayList<>();

        public boolean casts() {
            // A null type and the explicit "none" both mean the class cannot cast.
            return type != null && !"none".equals(type);
        }

        public boolean allows(String school) {
            // The entry "all" admits every school.
            return schools.contains("all") || schools.contains(school);
        }
    }

    public static class Node {
        public String id, name, kind, desc, group, subclass, icon;
        public int level, cost;
        public boolean exclusive;
        public List<String> parents = new ArrayList<>();
        public List<Reward> rewards = new ArrayList<>();
        public List<Reward> kit = new ArrayList<>();
        public List<Requirement> requires = new ArrayList<>();

        public transient String classId;

        public boolean isHub() {
            return "hub".equals(kind);
        }

        public boolean isCapstone() {
            return "capstone".equals(kind);
        }
    }

    /**
     * Shared shape for rewards and kit entries. Fields the JSON doesn't use
     * stay 0/null.
     */
    public static class Reward {
        public String attr, op, skill, item, perk, effect;
        public double amount, value;
        public int count, amp;
    }

    public static class Requirement {
        public String type, id, item, value;
        public int count;
        public boolean mastered;

        public double num() {
            try {
                // A null or non-numeric value yields 0.
                return Double.parseDouble(value);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Active-skill definition. Only the core fields are typed; any other
     * fields stay in {@code raw} and are read by {@link #flag}/{@link #num}/
     * {@link #obj}/{@link #arr}/{@link #str}.
     */
    public static class SkillSpec {
        public String id, name, desc, archetype, tier, element, particle, sound;
        public Map<String, Double> cost = new HashMap<>();
        /**
         * hits starts at 1 so a skill whose JSON omits it still lands one hit.
         */
        public int cooldown, duration, hits = 1;
        public double power, radius, range;
        public boolean magic;
        public List<List<Object>> effects = new ArrayList<>();
        public List<List<Object>> ally_effects = new ArrayList<>();

        public transient JsonObject raw;

        public boolean flag(String k) {
            // A missing key, null raw, or an object or array value all read as false.
            return raw != null && raw.has(k) && raw.get(k).isJsonPrimitive() && raw.get(k).getAsBoolean();
        }

        public double num(String k, double dflt) {
            // Falls back to dflt only when the key is missing or not a primitive.
            return raw != null && raw.has(k) && raw.get(k).isJsonPrimitive() ? raw.get(k).getAsDouble() : dflt;
        }

        public JsonObject obj(String k) {
            return raw != null && raw.has(k) && raw.get(k).isJsonObject() ? raw.getAsJsonObject(k) : null;
        }

        public JsonArray arr(String k) {
            return raw != null && raw.has(k) && raw.get(k).isJsonArray() ? raw.getAsJsonArray(k) : null;
        }

        public String str(String k) {
            return raw != null && raw.has(k) && raw.get(k).isJsonPrimitive() ? raw.get(k).getAsString() : null;
        }
    }
}
