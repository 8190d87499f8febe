// Stand-in for Minecraft's BossEvent: a boss bar (a boss entity holds one); only its type is looked at.
package net.minecraft.world;

/**
 * Empty here; the game's boss bar holds name and progress.
 */
public abstract class BossEvent {
}
