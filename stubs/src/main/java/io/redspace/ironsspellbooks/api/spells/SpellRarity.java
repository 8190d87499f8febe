// Stand-in for Iron's Spells' SpellRarity: the rarity ladder (a spell's min rarity is its ordinal).
package io.redspace.ironsspellbooks.api.spells;

public enum SpellRarity { COMMON, UNCOMMON, RARE, EPIC, LEGENDARY }
