/*
 * Works out why a player may not use a skill, returning a short chat-ready reason or "" when
 * nothing blocks it. missing() runs the gates in a fixed order: the Stolen Sharingan special case,
 * the Kamui/Genjutsu bypass through a mastered Stolen Sharingan, clan techniques, tailed-beast
 * powers, class-granted skills, the shinobi namespace fallback, and finally the racial-lineage
 * check. The first gate that decides returns, so later gates never see that skill. Clan data,
 * class owners and race names are built lazily into static caches on first use and are not
 * refreshed afterwards.
 */
package com.selterel.progression.gates;

import com.japaeditor.tensuraevolution.core.RaceIntrinsicRules;
import com.selterel.logic.ClassLogic;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Explains why a skill is not available to a player: clan techniques need
 *  that clan (awakened ones the awakened race), class skills need the class
 *  and level that grant them, shinobi skills need a shinobi (the Shinobi
 *  subclass or a clan), tailed-beast powers belong to jinchuriki, and racial
 *  skills need the race lineage that is born with them. */
public final class SkillGates {
    private SkillGates() {}

    /**
     * Both ids are compared with equals in missing(), so only these exact namespace:path values
     * get the special handling.
     */
    public static final ResourceLocation STOLEN_SHARINGAN = ResourceLocation.fromNamespaceAndPath("tensura_shinobi", "stolen_sharingan");
    public static final ResourceLocation KAMUI = ResourceLocation.fromNamespaceAndPath("tensura_shinobi", "kamui");
    static final ResourceLocation GENJUTSU = ResourceLocation.fromNamespaceAndPath("tensura_classes", "uchiha_genjutsu");
    /**
     * Bare path names, matched only under the tensura_shinobi namespace, alongside any path
     * starting with "jinchuriki_".
     */
    static final java.util.Set<String> BIJUU = java.util.Set.of("shukaku", "matatabi", "isobu", "son_goku",
            "kokuo", "saiken", "chomei", "gyuki", "kurama");

    /** Skills exempt from the racial-skill gate. */
    static final java.util.Set<String> OPEN_INTRINSICS = java.util.Set.of(
            "tensura_shinobi:stolen_sharingan", "tensura_hardworld:limitless");
    /** When off, racial skills are not restricted to their races. */
    public static boolean racialIntrinsics = true;

    /**
     * base and awakened hold full skill ids as strings, because missing() tests them against
     * rl.toString().
     */
    record ClanInfo(String id, java.util.Set<String> base, java.util.Set<String> awakened) {}
    /**
     * Null until clans() first runs; after that it holds the list for good, even an empty one.
     */
    private static java.util.List<ClanInfo> clans;
    private static java.util.Map<String, java.util.List<Owner>> owners;

    /** Clans read reflectively from the shinobi mod; empty if it isn't there. */
    static java.util.List<ClanInfo> clans() {
        // The list is stored even when reflection failed, so a missing shinobi mod yields an empty
        // list that is never retried. Clans read before a failure stay in it.
        if (clans != null) return clans;
        java.util.List<ClanInfo> out = new java.util.ArrayList<>();
        try {
            // Expects an enum with an id() method and public List<String> fields base and
            // awakened. Each list is copied into a LinkedHashSet, which keeps its order and gives
            // fast contains checks.
            Class<?> c = Class.forName("com.tensurashinobi.clan.Clan");
            for (Object e : c.getEnumConstants()) {
                String id = (String) c.getMethod("id").invoke(e);
                java.util.List<String> base = (java.util.List<String>) c.getField("base").get(e);
                java.util.List<String> awk = (java.util.List<String>) c.getField("awakened").get(e);
                out.add(new ClanInfo(id, new java.util.LinkedHashSet<>(base), new java.util.LinkedHashSet<>(awk)));
            }
        } catch (Throwable ignored) {}
        return clans = out;
    }

    /** Race id via the race API; "" on any failure. */
    static String raceId(ServerPlayer p) {
        try {
            // Gives the full id, e.g. "tensura_shinobi:uchiha". The "" fallback makes the prefix
            // and suffix tests below simply fail.
            return RaceAPI.getRaceFrom(p).getRace().map(r -> r.getRaceId().toString()).orElse("");
        } catch (Throwable t) {
            return "";
        }
    }

    /** The clan a player is, from tensura_shinobi:<clan> or <clan>_awakened. */
    static ClanInfo clanOf(ServerPlayer p) {
        String r = raceId(p);
        if (!r.startsWith("tensura_shinobi:")) return null;
        // "tensura_shinobi:uchiha_awakened" becomes "uchiha", so an awakened race maps to the same
        // ClanInfo as its base race. replace removes every "_awakened", not only a trailing one.
        String id = r.substring("tensura_shinobi:".length()).replace("_awakened", "");
        for (ClanInfo c : clans()) if (c.id.equals(id)) return c;
        return null;
    }

    static boolean awakened(ServerPlayer p) {
        // Checks the suffix on any race id, not just shinobi ones.
        return raceId(p).endsWith("_awakened");
    }

    static boolean shinobi(ServerPlayer p) {
        var d = ClassLogic.data(p);
        // A clan race counts as shinobi without any class. Otherwise the class data's subclass
        // must be exactly "shinobi".
        return clanOf(p) != null || "shinobi".equals(d.subclassId);
    }

    static boolean masteredStolen(ServerPlayer p) {
        try {
            // False when the skill is absent or the skill API throws, so the bypass in missing()
            // stays closed.
            return SkillAPI.getSkillsFrom(p).getSkill(STOLEN_SHARINGAN)
                    .map(s -> s.isMastered(p)).orElse(false);
        } catch (Throwable t) {
            return false;
        }
    }

    static String cap(String s) {
        // Upper-cases only the first letter and turns underscores into spaces: "son_goku" becomes
        // "Son goku".
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1).replace('_', ' ');
    }

    /**
     * An empty subclass means any subclass of the class qualifies. level is the class level the
     * grant needs.
     */
    record Owner(String classId, String subclass, int level) {}

    /** Skill id -> the class/subclass levels that grant it, built from the
     *  class definitions (ids without a namespace are tensura_classes ones). */
    static synchronized java.util.Map<String, java.util.List<Owner>> owners() {
        // An empty map is rebuilt on every call, while a filled one is reused. synchronized keeps
        // concurrent callers from building it at the same time.
        if (owners != null && !owners.isEmpty()) return owners;
        java.util.Map<String, java.util.List<Owner>> m = new java.util.HashMap<>();
        for (var rc : com.selterel.data.ClassDefs.CLASSES.values()) {
            // Node rewards carry their node's subclass and level. Kit rewards below count as level
            // 1 with no subclass. Bare ids get the tensura_classes namespace, so "shadow_step" is
            // stored as "tensura_classes:shadow_step".
            for (var n : rc.nodes)
                for (var r : n.rewards)
                    if (r.skill != null && !r.skill.isEmpty())
                        m.computeIfAbsent(r.skill.contains(":") ? r.skill : "tensura_classes:" + r.skill,
                                        k -> new java.util.ArrayList<>())
                                .add(new Owner(rc.id, n.subclass == null ? "" : n.subclass, n.level));
            for (var r : rc.kit)
                if (r.skill != null && !r.skill.isEmpty())
                    m.computeIfAbsent(r.skill.contains(":") ? r.skill : "tensura_classes:" + r.skill,
                                    k -> new java.util.ArrayList<>())
                            .add(new Owner(rc.id, "", 1));
        }
        return owners = m;
    }

    /**
     * Falls back to cap() when a definition is missing: class "rogue" with subclass "shinobi" and
     * no definition gives "Rogue (Shinobi)".
     */
    static String className(String classId, String subId) {
        var rc = com.selterel.data.ClassDefs.get(classId);
        String base = rc == null ? cap(classId) : rc.name;
        if (subId.isEmpty()) return base;
        var sub = rc == null ? null : rc.subclass(subId);
        return base + " (" + (sub == null ? cap(subId) : sub.name) + ")";
    }

    /** Names of the races whose default intrinsic list contains the skill,
     *  cached per skill; scanning stops once four are found. */
    private static final java.util.Map<String, String> RACE_NAMES = new java.util.HashMap<>();
    /**
     * The cache key ignores the player, so the first caller's result, even an empty string, is
     * reused for everyone.
     */
    static String racesWith(ServerPlayer player, ResourceLocation skill) {
        String k = skill.toString();
        String cached = RACE_NAMES.get(k);
        if (cached != null) return cached;
        java.util.Set<String> names = new java.util.LinkedHashSet<>();
        try {
            // default instance: intrinsics are static per race, same for every player
            for (ManasRace race : RaceAPI.getRaceRegistry()) {
                try {
                    // A race that throws or returns null is skipped without stopping the scan.
                    var l = race.createDefaultInstance().getIntrinsicSkills(player);
                    if (l == null) continue;
                    for (var sk : l)
                        if (sk != null && skill.equals(sk.getRegistryName())) {
                            names.add(race.getName() == null ? String.valueOf(race.getRegistryName())
                                    : race.getName().getString().replaceAll("§.", ""));
                            break;
                        }
                } catch (Throwable ignored) {}
                if (names.size() >= 4) break; // clearly not exclusive; stop scanning
            }
        } catch (Throwable ignored) {}
        String out = String.join(", ", names);
        RACE_NAMES.put(k, out);
        return out;
    }

    /** Why the ability is blocked or gated, "" if it isn't. */
    public static String missing(ServerPlayer p, ResourceLocation rl) {
        final String rls = rl.toString();
        final String ns = rl.getNamespace();
        final String path = rl.getPath();
        // Handled first and returned from, so this skill never reaches the clan or racial gates.
        // Uchiha are refused even though they count as shinobi.
        if (rl.equals(STOLEN_SHARINGAN)) {
            ClanInfo cl = clanOf(p);
            if (cl != null && cl.id.equals("uchiha")) return "The Uchiha have eyes of their own.";
            if (!shinobi(p)) return "Requires a shinobi: the Shinobi subclass (Rogue) or a shinobi clan.";
            return "";
        }
        // Kamui and Genjutsu open up for anyone with a mastered Stolen Sharingan, before clan
        // ownership is even checked.
        if ((rl.equals(KAMUI) || rl.equals(GENJUTSU)) && masteredStolen(p)) return "";
        // The first clan listing the skill decides the outcome, and later clans are not consulted.
        // For a member, a skill in both sets counts as a base technique; an awakened-only one
        // needs an awakened race.
        for (ClanInfo c : clans()) {
            boolean base = c.base.contains(rls), awk = c.awakened.contains(rls);
            if (!base && !awk) continue;
            ClanInfo mine = clanOf(p);
            if (mine != null && mine.id.equals(c.id)) {
                if (awk && !base && !awakened(p)) return "Requires the Awakened " + cap(c.id) + ".";
                return "";
            }
            return "Clan technique of the " + cap(c.id)
                    + (rl.equals(KAMUI) || rl.equals(GENJUTSU) ? " (or a mastered Stolen Sharingan)." : ".");
        }
        // Reaching here with a tailed-beast id always yields a refusal. No path in this method
        // grants these powers.
        if (ns.equals("tensura_shinobi") && (path.startsWith("jinchuriki_") || BIJUU.contains(path)))
            return "Only a jinchūriki who sealed that tailed beast holds this power.";
        if (ns.equals("tensura_classes") || ns.equals("tensura_shinobi")) {
            // Picks the lowest-level grant matching the player's class and subclass. If rogue
            // grants a skill at 10 and rogue/shinobi at 5, a shinobi rogue needs 5 and a plain
            // rogue needs 10.
            var own = owners().get(rls);
            if (own != null && !own.isEmpty()) {
                var d = ClassLogic.data(p);
                Owner best = null;
                for (Owner o : own)
                    if (o.classId.equals(d.classId)
                            && (o.subclass.isEmpty() || o.subclass.equals(d.subclassId))
                            && (best == null || o.level < best.level)) best = o;
                // No matching class, so every granting class is listed, with duplicates removed in
                // first-seen order.
                if (best == null) {
                    java.util.Set<String> src = new java.util.LinkedHashSet<>();
                    for (Owner o : own) src.add(className(o.classId, o.subclass));
                    return "Class skill of: " + String.join(", ", src) + ".";
                }
                if (d.level < best.level)
                    return "Requires " + className(best.classId, best.subclass)
                            + " level " + best.level + ".";
                return "";
            }
            // Shinobi-namespace skills that no class grants fall back to needing a shinobi.
            if (ns.equals("tensura_shinobi") && !shinobi(p))
                return "Requires a shinobi: the Shinobi subclass (Rogue) or a shinobi clan.";
        }
        // Class skills with owners have already returned above, so only skills without owners
        // reach this racial check. A throw from the rules leaves the skill open.
        if (racialIntrinsics && !OPEN_INTRINSICS.contains(rls)) {
            // racial skill: only open to players whose race lineage has it
            try {
                if (RaceIntrinsicRules.isRaceExclusiveCandidate(rl)
                        && !RaceIntrinsicRules.belongsToLineage(p, rl)) {
                    String names = racesWith(p, rl);
                    return names.isEmpty() ? "Racial skill: only a race born with it can learn it."
                            : "Racial skill of: " + names + ".";
                }
            } catch (Throwable ignored) {}
        }
        return "";
    }
}
