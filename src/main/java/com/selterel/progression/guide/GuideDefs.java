/*
 * Loads guide definitions from JSON under the tc_guides data folder into the static DEFS map,
 * keyed by id, on every data reload. Gson fills each Def, and the field initializers supply
 * defaults for keys the JSON omits. forPlace scores every definition matching a dimension and
 * biome and returns the best one, or null when none match.
 */
package com.selterel.progression.guide;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.selterel.SelteRel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.biome.Biome;

/** Guide definitions from tc_guides JSON data: where a guide appears, what it
 *  says, whether it hires out adventurers, and how it looks. */
public final class GuideDefs extends SimpleJsonResourceReloadListener {
    public static final class Def {
        /**
         * dimension "*" matches every dimension, and an omitted dimension means the overworld.
         */
        public String id, name, title, dimension = "minecraft:overworld";
        public List<String> biomes = new ArrayList<>();
        public int priority;
        public List<String> greeting = new ArrayList<>(), lore = new ArrayList<>(), hints = new ArrayList<>();
        public String chapter;
        public boolean hires, wide = true;
        public String skin, geo, texture, animation, idle = "idle", walk = "move.walk";
        public boolean slim;
        public float scale = 1f;

        /**
         * Joins eight fields with "|", with nulls as empty and slim as 1 or 0. All defaults give
         * "|0||||idle|move.walk|1.0".
         */
        public String looks() {
            return String.join("|", orEmpty(skin), slim ? "1" : "0", orEmpty(geo), orEmpty(texture),
                    orEmpty(animation), orEmpty(idle), orEmpty(walk), Float.toString(scale));
        }

        private static String orEmpty(String s) {
            return s == null ? "" : s;
        }

        public boolean matches(String dim, Holder<Biome> biome) {
            // Entries starting with "#" are biome tags, and others are exact biome ids. An empty
            // list matches every biome of the dimension. ResourceLocation.parse throws on a
            // malformed entry.
            if (!dimension.equals(dim) && !dimension.equals("*")) return false;
            if (biomes.isEmpty()) return true;
            for (String b : biomes) {
                if (b.startsWith("#")) {
                    if (biome.is(net.minecraft.tags.TagKey.create(
                            net.minecraft.core.registries.Registries.BIOME,
                            ResourceLocation.parse(b.substring(1))))) return true;
                } else if (biome.is(ResourceLocation.parse(b))) return true;
            }
            return false;
        }
    }

    public static final Map<String, Def> DEFS = new LinkedHashMap<>();
    private static final Gson GSON = new Gson();

    public GuideDefs() {
        super(GSON, "tc_guides");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller prof) {
        // Clearing first drops definitions whose files were removed. A later entry with a
        // duplicate id overwrites the earlier one.
        DEFS.clear();
        map.forEach((loc, el) -> {
            try {
                Def d = GSON.fromJson(el, Def.class);
                // Without an explicit id, the file path under tc_guides becomes the id.
                if (d.id == null) d.id = loc.getPath();
                DEFS.put(d.id, d);
            } catch (Exception e) {
                SelteRel.LOGGER.warn("Bad guide {}: {}", loc, e.toString());
            }
        });
        SelteRel.LOGGER.info("Loaded {} guides", DEFS.size());
    }

    /** Best guide for a place: a fixed dimension outweighs "*", a biome list
     *  outweighs none, and the priority is added on top. */
    public static Def forPlace(String dim, Holder<Biome> biome) {
        // A fixed dimension with biomes and priority 5 scores 1505, while "*" with no biomes and
        // priority 0 scores 0. priority is unbounded, so 1000 or more can outweigh specificity. On
        // a tie the strict > keeps the earlier entry in DEFS order.
        Def best = null;
        int bestScore = Integer.MIN_VALUE;
        for (Def d : DEFS.values()) {
            if (!d.matches(dim, biome)) continue;
            int score = (d.dimension.equals("*") ? 0 : 1000)
                    + (d.biomes.isEmpty() ? 0 : 500)
                    + d.priority;
            if (score > bestScore) {
                bestScore = score;
                best = d;
            }
        }
        return best;
    }
}
