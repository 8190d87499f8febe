package com.selterel.progression.evo;

import com.selterel.affinity.Affinity;
import com.selterel.logic.ClassLogic;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

// While enabled, narrows offered race evolutions to those whose element (guessed from keywords in the
// race id) matches the player's soul affinities.
public final class ElementalEvolution {
    private ElementalEvolution() {}

    /**
     * When false, filter and filterDefault return their input unchanged.
     */
    public static boolean enabled = true;

    /**
     * The first entry of each row is the element name and the rest are keywords. Rows are tried in
     * order and the first hit wins, so "fire_angel" is FLAME, not LIGHT.
     */
    private static final String[][] WORDS = {
        {"FLAME",     "fire","flame","nether","burning","infernal","ember","ifrit","magma","lava","blaze","pyro","solar","sunfire"},
        {"WATER",     "water","tide","ice","frost","aqua","ocean","sea_","_sea","glacier","snow","undine"},
        {"WIND",      "wind","gale","zephyr","storm","thunder","lightning","sky","tempest","sylph"},
        {"EARTH",     "earth","stone","rock","terra","steel","metal","gnome","sand"},
        {"DARKNESS",  "dark","daemonic","shadow","abyss","gehenna","death","devil","umbra"},
        {"LIGHT",     "holy","light","heavenly","angel","radiant","celestial","sundeity"},
        {"SPACE",     "ender","void","space","spatial","warp","rift","dimension"},
    };

    // "" = unknown. Plain keywords must start an underscore-separated token of the path; keywords with a
    // leading or trailing underscore match anywhere in "_path_".
    public static String elementOf(ManasRace race) {
        ResourceLocation rl = race == null ? null : race.getRegistryName();
        if (rl == null) return "";
        // The outer underscores let "sea_" and "_sea" match at either end of the path. For
        // example, "sea_serpent" becomes "_sea_serpent_".
        String s = "_" + rl.getPath().toLowerCase(Locale.ROOT) + "_";
        // lightning and thunder always count as wind
        if (s.contains("lightning") || s.contains("thunder")) return "WIND";
        for (String[] e : WORDS)
            for (int i = 1; i < e.length; i++) {
                String w = e[i];
                // A plain keyword matches only at the start of a token: "stoneborn" counts as
                // EARTH, but "cornerstone" does not.
                boolean hit = (w.startsWith("_") || w.endsWith("_")) ? s.contains(w) : containsWord(s, w);
                if (hit) return e[0];
            }
        return "";
    }

    // true if some underscore-separated token of s starts with w
    private static boolean containsWord(String s, String w) {
        for (String tok : s.split("_"))
            if (tok.startsWith(w)) return true;
        return false;
    }

    // The player's affinities in their original order, without BATTLE. null = not a player or unreadable.
    static Set<String> soul(LivingEntity e) {
        if (!(e instanceof Player p)) return null;
        try {
            // Copying keeps the order, drops duplicates, and lets BATTLE be removed without
            // touching the returned collection.
            Set<String> s = new LinkedHashSet<>(Affinity.affinities(p, ClassLogic.data(p)));
            s.remove("BATTLE");
            return s;
        } catch (Throwable t) {
            return null;
        }
    }

    // Keeps the offered races whose element is in the soul (or, with an empty soul, matches the current race's
    // element); failing that the unclassified ones; failing that the list unchanged. No-op when the soul is
    // unreadable or has ALL, or when the offers give nothing to choose between.
    public static List<ManasRace> filter(ManasRaceInstance inst, LivingEntity e, List<ManasRace> alts) {
        if (!enabled || alts == null || alts.size() < 1) return alts;
        Set<String> aff = soul(e);
        if (aff == null || aff.contains("ALL")) return alts;
        Set<String> offered = new LinkedHashSet<>();
        for (ManasRace a : alts) {
            String r = elementOf(a);
            if (!r.isEmpty()) offered.add(r);
        }
        String cur = inst == null ? "" : elementOf(inst.getRace());
        // Returns early when at most one element is offered and either the current race or the
        // offers have no element. Offers FLAME and unknown with a current WATER race still get
        // filtered.
        if (offered.size() < 2 && (cur.isEmpty() || offered.isEmpty())) return alts;
        List<ManasRace> preferred = new ArrayList<>();
        List<ManasRace> fallback = new ArrayList<>();
        for (ManasRace a : alts) {
            String r = elementOf(a);
            // Offers with a known element that is not in the soul go to neither list, so they drop
            // out whenever anything else remains.
            if (r.isEmpty()) fallback.add(a);
            else if (aff.contains(r) || (aff.isEmpty() && r.equals(cur))) preferred.add(a);
        }
        if (!preferred.isEmpty()) return preferred;
        if (!fallback.isEmpty()) return fallback;
        return alts;
    }

    // Keeps the default evolution only if it is among the next evolutions; otherwise takes the first of them.
    public static ManasRace filterDefault(ManasRaceInstance inst, LivingEntity e, ManasRace def) {
        if (def == null || !enabled) return def;
        try {
            // Any failure here, including a null inst, returns def unchanged.
            List<ManasRace> alts = inst.getNextEvolutions(e);
            if (alts == null || alts.isEmpty() || alts.contains(def)) return def;
            return alts.get(0);
        } catch (Throwable t) {
            return def;
        }
    }
}
