// Stand-in for Minecraft's Rarity: an item's rarity tier.
package net.minecraft.world.item;

/**
 * Lacks Minecraft's COMMON tier.
 */
public enum Rarity { UNCOMMON, RARE, EPIC }
