// Stand-in for Iron's Spells' SpellRegistry: the registry of spells, a handful per school across the rarities.
package io.redspace.ironsspellbooks.api.registry;

import static io.redspace.ironsspellbooks.api.registry.SchoolRegistry.*;
import static io.redspace.ironsspellbooks.api.spells.SpellRarity.*;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SpellRegistry {
    public static final Registry<AbstractSpell> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "spells")));

    static {
        spell("none", null, COMMON, 0, 0, 0);
        spell("firebolt", FIRE, COMMON, 10, 15, 1);
        spell("blaze_storm", FIRE, UNCOMMON, 10, 20, 2);
        spell("fireball", FIRE, EPIC, 3, 50, 10);
        spell("icicle", ICE, COMMON, 10, 15, 1);
        spell("ray_of_frost", ICE, RARE, 8, 40, 5);
        spell("lightning_lance", LIGHTNING, UNCOMMON, 8, 40, 5);
        spell("thunderstorm", LIGHTNING, LEGENDARY, 3, 100, 25);
        spell("heal", HOLY, COMMON, 10, 10, 5);
        spell("greater_heal", HOLY, EPIC, 1, 100, 0);
        spell("magic_missile", ENDER, COMMON, 10, 15, 2);
        spell("teleport", ENDER, UNCOMMON, 5, 25, 5);
        spell("blood_slash", BLOOD, UNCOMMON, 5, 30, 5);
        spell("raise_dead", BLOOD, RARE, 6, 50, 10);
        spell("summon_vex", EVOCATION, COMMON, 4, 50, 10);
        spell("root", NATURE, UNCOMMON, 5, 45, 5);
        spell("sonic_boom", ELDRITCH, LEGENDARY, 3, 100, 20);
    }

    private static void spell(String name, SchoolType school, SpellRarity rarity, int maxLevel, int mana, int manaPerLevel) {
        AbstractSpell spell = new AbstractSpell(name, school, rarity, maxLevel, mana, manaPerLevel) {};
        REGISTRY.register(spell.getSpellResource(), spell);
    }

    /**
     * An unknown id gives null in this stub; Iron's Spells gives the none spell instead.
     */
    public static AbstractSpell getSpell(String id) { return REGISTRY.get(ResourceLocation.parse(id)); }

    public static AbstractSpell getSpell(ResourceLocation id) { return id == null ? null : REGISTRY.get(id); }

    public static AbstractSpell none() { return getSpell("irons_spellbooks:none"); }
}
