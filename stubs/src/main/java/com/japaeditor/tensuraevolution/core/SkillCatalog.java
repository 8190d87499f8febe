// Stand-in for Tensura Evolution's SkillCatalog: the skills its shop sells (id, skill, category, SP cost, stat theme), taken from the skill registry.
package com.japaeditor.tensuraevolution.core;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class SkillCatalog {
    private static Map<ResourceLocation, Entry> entries;

    private SkillCatalog() {}

    public record Entry(ResourceLocation id, ManasSkill skill, String category, int cost, StatusRules.Stat theme) {}

    private static synchronized Map<ResourceLocation, Entry> entries() {
        if (entries != null) return entries;
        Map<ResourceLocation, Entry> m = new LinkedHashMap<>();
        add(m, "magic_sense", "EXTRA", 5, StatusRules.Stat.WISDOM);
        add(m, "thought_acceleration", "EXTRA", 8, StatusRules.Stat.INTELLIGENCE);
        add(m, "strengthen_body", "EXTRA", 8, StatusRules.Stat.STRENGTH);
        add(m, "self_regeneration", "EXTRA", 6, StatusRules.Stat.VITALITY);
        add(m, "ultraspeed_regeneration", "EXTRA", 15, StatusRules.Stat.VITALITY);
        add(m, "dragon_skin", "EXTRA", 10, StatusRules.Stat.CONSTITUTION);
        add(m, "great_sage", "UNIQUE", 30, StatusRules.Stat.INTELLIGENCE);
        add(m, "predator", "UNIQUE", 30, StatusRules.Stat.CONSTITUTION);
        add(m, "chosen_one", "UNIQUE", 30, StatusRules.Stat.STRENGTH);
        add(m, "raphael", "ULTIMATE", 80, StatusRules.Stat.INTELLIGENCE);
        add(m, "beelzebuth", "ULTIMATE", 80, StatusRules.Stat.CONSTITUTION);
        add(m, "scale_armor", "EXTRA", 10, StatusRules.Stat.CONSTITUTION);
        add(m, "tensura_classes:misty_step", "EXTRA", 10, StatusRules.Stat.INTELLIGENCE);
        add(m, "tensura_shinobi:shadow_clone", "EXTRA", 8, StatusRules.Stat.DEXTERITY);
        add(m, "tensura_shinobi:sharingan", "EXTRA", 12, StatusRules.Stat.WISDOM);
        add(m, "tensura_shinobi:byakugan", "EXTRA", 12, StatusRules.Stat.WISDOM);
        add(m, "tensura_shinobi:kamui", "UNIQUE", 30, StatusRules.Stat.WISDOM);
        add(m, "tensura_shinobi:stolen_sharingan", "EXTRA", 15, StatusRules.Stat.WISDOM);
        add(m, "tensura_shinobi:jinchuriki_kurama", "ULTIMATE", 80, StatusRules.Stat.VITALITY);
        return entries = m;
    }

    private static void add(Map<ResourceLocation, Entry> m, String path, String category, int cost, StatusRules.Stat theme) {
        ResourceLocation id = path.contains(":") ? ResourceLocation.parse(path) : ResourceLocation.fromNamespaceAndPath("tensura", path);
        ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
        if (skill != null) m.put(id, new Entry(id, skill, category, cost, theme));
    }

    public static Entry find(ResourceLocation id) { return entries().get(id); }

    /** Every entry, in shop order. */
    public static Collection<Entry> all() { return entries().values(); }
}
