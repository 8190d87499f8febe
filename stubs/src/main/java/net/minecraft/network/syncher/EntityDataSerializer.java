// Stand-in for Minecraft's EntityDataSerializer: the value type of a synced entity data slot.
package net.minecraft.network.syncher;

/**
 * Minecraft's version also declares a codec and copy.
 */
public interface EntityDataSerializer<T> {}
