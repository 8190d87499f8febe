// Stand-in for Iron's Spells' CastSource: where a cast comes from.
package io.redspace.ironsspellbooks.api.spells;

/**
 * Iron's Spells has more cast sources than these three.
 */
public enum CastSource { SPELLBOOK, SCROLL, SWORD }
