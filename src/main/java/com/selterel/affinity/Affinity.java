package com.selterel.affinity;

import com.selterel.Config;
import com.selterel.SelteRel;
import com.selterel.compat.Compat;
import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.logic.Requirements;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Magic;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The player's elemental affinity — derived from their soul elements (or the
 * stored/mysticism affinity when there are none) plus the elemental skills they
 * have learned.
 *
 * <p>The affinity lock applies only to classed casters; the chosen subclass's
 * {@code unlock_elements} extend what may be cast.</p>
 */
public final class Affinity {

    private Affinity() {}

    public static final List<String> ELEMENTS =
            List.of("FLAME", "WATER", "WIND", "EARTH", "DARKNESS", "LIGHT", "SPACE");

    /**
     * Maps a raw element name to its canonical form: null and "UNIDENTIFIED" give "", which every
     * caller treats as non-elemental; "HOLY" becomes "LIGHT"; "BATTLE" and "ALL" are kept as
     * markers, not elements.
     */
    public static String norm(String s) {
        if (s == null) return "";
        String u = s.toUpperCase(Locale.ROOT);
        if (u.equals("BATTLE") || u.equals("ALL")) return u; // pass through
        if (u.equals("HOLY")) u = "LIGHT";
        if (u.equals("UNIDENTIFIED")) return "";
        return u;
    }

    /**
     * Maps a school id to an element by its path only, so the namespace is ignored; "evocation" is
     * explicitly neutral and unknown paths fall back to keyword matching.
     */
    public static String ofSchool(ResourceLocation id) {
        if (id == null) return "";
        return switch (id.getPath().toLowerCase(Locale.ROOT)) {
            case "fire" -> "FLAME";
            case "ice" -> "WATER";
            case "lightning" -> "WIND";
            case "nature" -> "EARTH";
            case "blood", "eldritch" -> "DARKNESS";
            case "holy" -> "LIGHT";
            case "ender" -> "SPACE";
            case "evocation" -> "";
            default -> guess(id.getPath());
        };
    }

    /**
     * Substring match where the first hit wins, so order matters: "lightning_bolt" hits WIND
     * before LIGHT's "light" is tested. Returns "" when no keyword matches.
     */
    public static String guess(String raw) {
        String p = raw.toLowerCase(Locale.ROOT);
        if (p.matches(".*(fire|flame|pyro|blaze|magma|lava|ember|explosion).*")) return "FLAME";
        if (p.matches(".*(ice|frost|cryo|water|aqua|hydro|tide|sea|ocean|snow).*")) return "WATER";
        if (p.matches(".*(wind|air|storm|lightning|thunder|aero|sky|gale).*")) return "WIND";
        if (p.matches(".*(earth|geo|stone|rock|nature|plant|druid|gravity|terra|sand).*")) return "EARTH";
        if (p.matches(".*(dark|shadow|blood|necro|eldritch|death|curse|abyss|hell|demon).*")) return "DARKNESS";
        if (p.matches(".*(light|holy|sun|solar|radiant|divine|celestial|star).*")) return "LIGHT";
        if (p.matches(".*(ender|space|void|spatial|warp|dimension|cosmic).*")) return "SPACE";
        return "";
    }

    /** Element of an actual spell, from its Tensura package. */
    public static String ofMagic(ManasSkill s) {
        // The element comes from the last segment of the spell class's package, so a class in
        // "...magic.fire" gives "fire" and then FLAME. Non-Magic skills are always "".
        if (!(s instanceof Magic)) return "";
        String pkg = s.getClass().getPackageName();
        String cat = pkg.substring(pkg.lastIndexOf('.') + 1);
        return switch (cat) {
            case "fire", "explosion" -> "FLAME";
            case "water", "ice" -> "WATER";
            case "lightning", "wind" -> "WIND";
            case "earth", "gravity" -> "EARTH";
            case "darkness", "necromancy" -> "DARKNESS";
            case "light" -> "LIGHT";
            case "space" -> "SPACE";
            case "aspectual", "barrier", "enhancement", "illusion", "mental",
                    "misc", "recovery", "spiritual", "summon" -> ""; // neutral utility: never set/lock affinity
            default -> guess(cat); // unknown category → keyword fallback
        };
    }

    // learned skill id path → element
    private static final Map<String, String> SKILL_ELEMENTS = new HashMap<>();
    static {
        // Keyed by id path alone, so a skill with the same path in any namespace counts for that
        // element.
        for (String[] e : new String[][]{
                {"flame_manipulation", "FLAME"}, {"flame_domination", "FLAME"},
                {"magic_flame_transform", "FLAME"}, {"flame_transform", "FLAME"},
                {"black_flame", "FLAME"},
                {"water_manipulation", "WATER"}, {"water_domination", "WATER"},
                {"magic_water_transform", "WATER"}, {"water_transform", "WATER"},
                {"wind_manipulation", "WIND"}, {"wind_domination", "WIND"},
                {"magic_wind_transform", "WIND"}, {"wind_transform", "WIND"},
                {"lightning_manipulation", "WIND"}, {"lightning_domination", "WIND"},
                {"black_lightning", "WIND"},
                {"earth_manipulation", "EARTH"}, {"earth_domination", "EARTH"},
                {"magic_earth_transform", "EARTH"}, {"earth_transform", "EARTH"},
                {"gravity_manipulation", "EARTH"}, {"gravity_domination", "EARTH"},
                {"magic_darkness_transform", "DARKNESS"}, {"darkness_transform", "DARKNESS"},
                {"darkness_manipulation", "DARKNESS"}, {"darkness_domination", "DARKNESS"},
                {"magic_light_transform", "LIGHT"}, {"light_transform", "LIGHT"},
                {"light_manipulation", "LIGHT"}, {"light_domination", "LIGHT"},
                {"spatial_manipulation", "SPACE"}, {"spatial_domination", "SPACE"},
                {"magic_space_transform", "SPACE"}, {"space_transform", "SPACE"},
                {"ice_manipulation", "WATER"}, {"ice_domination", "WATER"},
        }) SKILL_ELEMENTS.put(e[0], e[1]);
    }

    /** Manipulation skills for an element, in order of preference; used by the auto-roll grant. */
    public static List<String> manipulationFor(String elem) {
        // Candidates are tried in list order by ensureAffinity, and the first one that resolves is
        // granted. BATTLE, ALL and unknown values give an empty list, so no skill is granted.
        return switch (elem) {
            case "FLAME" -> List.of("tensura:flame_manipulation");
            case "WATER" -> List.of("tensura:water_manipulation");
            case "WIND" -> List.of("tensura:wind_manipulation");
            case "EARTH" -> List.of("tensura:earth_manipulation");
            case "SPACE" -> List.of("tensura:spatial_manipulation");
            case "DARKNESS" -> List.of("mysticism:darkness_manipulation", "tensura:darkness");
            case "LIGHT" -> List.of("mysticism:light_manipulation", "tensura:light");
            default -> List.of();
        };
    }

    /**
     * The player's current affinity set: soul elements when present, otherwise
     * the stored affinity and the mysticism element, plus the elements of learned
     * elemental skills.
     */
    public static Set<String> affinities(Player p, PlayerClassData d) {
        // Insertion-ordered with no duplicates, so an element found both in souls and in skills
        // appears once.
        Set<String> s = new LinkedHashSet<>();

        // Soul-derived; a leading non-elemental soul entry still keeps the stored affinity.
        List<String> souls = Compat.soulElements(p);
        if (!souls.isEmpty()) {
            for (String e : souls) {
                // Empty and BATTLE entries add nothing, but ALL is kept so that allowed() admits
                // every element.
                if (e.equals("ALL")) s.add("ALL");
                else if (!e.isEmpty() && !e.equals("BATTLE")) s.add(norm(e));
            }
            // An empty first soul entry keeps the stored affinity in the set. A stored BATTLE is
            // left out.
            if (souls.get(0).isEmpty() && !norm(d.affinity).isEmpty()
                    && !d.affinity.equals("BATTLE")) s.add(norm(d.affinity));
        } else {
            // Without soul elements, the stored affinity and the mysticism element both count, and
            // they may differ.
            String aff = norm(d.affinity);
            if (!aff.isEmpty()) s.add(aff);
            String mi = norm(Compat.mysticismElement(p));
            if (!mi.isEmpty()) s.add(mi);
        }
        // Subclass unlock_elements are added only in unlocked(), not here.
        // Walk the player's learned skills: only the listed elemental skills count.
        try {
            // Any failure reading skills is swallowed, and the set then holds only the soul or
            // stored elements.
            for (ManasSkillInstance inst : SkillAPI.getSkillsFrom(p).getLearnedSkills()) {
                ResourceLocation id = inst.getSkillId();
                if (id == null) continue;
                String el = SKILL_ELEMENTS.get(id.getPath());
                if (el != null) s.add(el);
            }
        } catch (Throwable ignored) {
        }
        return s;
    }

    /**
     * The spellcasting profile of the current class/subclass. When both the
     * subclass and the base class cast, the base class's profile is preferred.
     */
    public static ClassDefs.Spellcasting profile(PlayerClassData d) {
        // Returns null when the class is unknown or neither the class nor the subclass casts;
        // isLocked relies on that null.
        ClassDefs.RpgClass rc = ClassDefs.get(d.classId);
        if (rc == null) return null;
        ClassDefs.Subclass sub = rc.subclass(d.subclassId);
        if (sub != null && sub.spellcasting != null && sub.spellcasting.casts()) {
            // hybrid: prefer the base class's caster profile if it has one
            if (rc.spellcasting != null && rc.spellcasting.casts()) return rc.spellcasting;
            return sub.spellcasting; // pure (or non-caster-base) subclass caster
        }
        return rc.spellcasting != null && rc.spellcasting.casts() ? rc.spellcasting : null;
    }

    /** True when the elemental (magic-school) lock is in force for this player. */
    public static boolean isLocked(PlayerClassData d) {
        boolean enabled;
        // If the config value cannot be read, the lock defaults to on.
        try { enabled = Config.AFFINITY_LOCK.get(); } catch (Throwable ignored) { enabled = true; }
        // Unclassed players and classes without a casting profile are never locked.
        return enabled && d.hasClass() && profile(d) != null;
    }

    /** Effective unlocked = soul/derived affinity + the subclass's unlock_elements. */
    public static Set<String> unlocked(Player p, PlayerClassData d) {
        Set<String> u = new LinkedHashSet<>(affinities(p, d));
        ClassDefs.RpgClass rc = ClassDefs.get(d.classId);
        ClassDefs.Subclass sc = rc == null ? null : rc.subclass(d.subclassId);
        // "all" is matched case-insensitively; other names go through norm, so "holy" unlocks
        // LIGHT.
        if (sc != null) for (String e : sc.unlock_elements)
            u.add(e.equalsIgnoreCase("all") ? "ALL" : norm(e));
        return u;
    }

    /** May this player use magic of the given element right now? */
    public static boolean allowed(Player p, PlayerClassData d, String elem) {
        if (!isLocked(d)) return true;
        String e = norm(elem);
        // Runs only while locked; neutral spells (element "") are still always allowed.
        if (e.isEmpty()) return true;             // non-elemental → fine
        Set<String> u = unlocked(p, d);
        return u.contains("ALL") || u.contains(e);
    }

    // ---- display helpers ----------------------------------------------------

    public static Component name(String elem) {
        String e = norm(elem);
        // BATTLE and ALL reach the translatable branch as "element.battle" and "element.all", and
        // color() gives them the default grey.
        if (e.isEmpty()) return Component.translatable("tensura_classes.element.none");
        return Component.translatable("tensura_classes.element." + e.toLowerCase(Locale.ROOT))
                .withColor(color(e));
    }

    /** Display color per element. */
    public static int color(String elem) {
        // Anything that is not one of the seven elements, including "", BATTLE and ALL, gets grey
        // 0xCCCCCC.
        return switch (norm(elem)) {
            case "FLAME" -> 0xFF7A3D;
            case "WATER" -> 0x4DA6FF;
            case "WIND" -> 0x7DE38A;
            case "EARTH" -> 0xC9955C;
            case "DARKNESS" -> 0xA678FF;
            case "LIGHT" -> 0xFFE680;
            case "SPACE" -> 0x9C8CFF;
            default -> 0xCCCCCC;
        };
    }

    /** Weighted fallback roll: Flame/Water/Wind/Earth each 3/15, Darkness/Light/Space each 1/15. */
    private static final String[] WEIGHTED = {
            "FLAME","FLAME","FLAME","WATER","WATER","WATER","WIND","WIND","WIND",
            "EARTH","EARTH","EARTH","DARKNESS","LIGHT","SPACE"
    };

    /**
     * Keeps the stored affinity in line with the player's soul elements; without
     * soul elements, assigns a one-time affinity (mysticism element or a weighted
     * roll) to characters with a race or a class, and grants a matching
     * manipulation skill if one exists.
     */
    public static void ensureAffinity(ServerPlayer p) {
        PlayerClassData d = ClassLogic.data(p);
        // Soul elements take precedence: affinity follows the first soul element.
        List<String> souls = Compat.soulElements(p);
        if (!souls.isEmpty()) {
            // Only the first soul element drives the stored value, and it is stored as reported;
            // readers pass it through norm.
            String s = souls.get(0);
            // An empty first entry changes nothing, and the method still returns below without
            // rolling.
            if (!s.isEmpty() && !s.equals(d.affinity)) {
                d.affinity = s;
                Component name = s.equals("ALL")
                        ? Component.translatable("tensura_classes.element.all")
                        : s.equals("BATTLE")
                        ? Component.translatable("tensura_classes.element.battle")
                        : name(s);
                p.sendSystemMessage(Component.translatable(
                        s.equals("BATTLE") ? "tensura_classes.msg.affinity_battle"
                                : "tensura_classes.msg.affinity", name).withStyle(ChatFormatting.LIGHT_PURPLE));
                ClassLogic.sync(p);
            }
            // While soul elements exist, no roll or skill grant ever happens.
            return;
        }
        if (!d.affinity.isEmpty()) return;        // already set, never re-roll

        // Characters with neither a race nor a class get no affinity.
        boolean hasRace;
        // A failed race lookup counts as having no race.
        try { hasRace = RaceAPI.getRaceFrom(p).getRace().isPresent(); } catch (Throwable t) { hasRace = false; }
        if (!hasRace && !d.hasClass()) return;

        // Prefer the player's existing mysticism element over a random roll.
        String chosen = norm(Compat.mysticismElement(p));
        if (chosen.isEmpty())
            chosen = WEIGHTED[p.getRandom().nextInt(WEIGHTED.length)];
        d.affinity = chosen;
        // Written back so the mysticism element matches the stored affinity.
        Compat.setMysticismElement(p, chosen);
        for (String s : manipulationFor(chosen))    // grant the first available manipulation skill
            if (Requirements.skill(s) != null) { ClassLogic.grantSkill(p, d, s, true); break; }

        p.sendSystemMessage(Component.translatable("tensura_classes.msg.affinity", name(chosen))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        SelteRel.LOGGER.debug("Assigned affinity {} to {}", chosen, p.getScoreboardName());
        // The client mirror is synced only after every change above, so the client sees the final
        // state.
        ClassLogic.sync(p);
    }
}
