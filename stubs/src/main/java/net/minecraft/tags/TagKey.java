// Stand-in for Minecraft's TagKey: a named set of registry ids, filled from data/<ns>/tags/<registry>/<path>.json on the class path and by stand-ins.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new HashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    // The ids of this tag's members (mutable: stand-ins add theirs).
    public Set<ResourceLocation> members() { return membersOf(this); }

    /**
     * Members are kept per key here and read lazily from class path JSON; a Minecraft TagKey holds
     * only a registry and an id, and its contents are bound when data loads.
     */
    private static synchronized <T> Set<ResourceLocation> membersOf(TagKey<T> tag) {
        Set<ResourceLocation> set = MEMBERS.get(tag);
        if (set != null) return set;
        MEMBERS.put(tag, set = new HashSet<>());
        ResourceLocation location = tag.location();
        ResourceKey<? extends Registry<T>> registry = tag.registry();
        String file = "data/" + location.getNamespace() + "/tags/" + registry.location().getPath() + "/" + location.getPath() + ".json";
        try {
            for (URL url : Collections.list(TagKey.class.getClassLoader().getResources(file))) {
                try (var r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("values")) {
                        // The required flag of object entries is ignored, so optional entries
                        // always count.
                        String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (id.startsWith("#")) set.addAll(new TagKey<T>(registry, ResourceLocation.parse(id.substring(1))).members());
                        else set.add(ResourceLocation.parse(id));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read tag " + file, e);
        }
        return set;
    }

    static <T> TagKey<T> vanilla(ResourceKey<? extends Registry<T>> registry, String name, String... members) {
        TagKey<T> tag = create(registry, ResourceLocation.withDefaultNamespace(name));
        for (String m : members) tag.members().add(ResourceLocation.withDefaultNamespace(m));
        return tag;
    }
}
