// Stand-in for Minecraft's EquipmentSlot: where a mob holds or wears an item.
package net.minecraft.world.entity;

/**
 * Minecraft also has OFFHAND and the armor slots.
 */
public enum EquipmentSlot { MAINHAND }
