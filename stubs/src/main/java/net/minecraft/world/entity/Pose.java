// Stand-in for Minecraft's Pose: the body pose that decides an entity's dimensions.
package net.minecraft.world.entity;

/**
 * Minecraft has more poses, such as SWIMMING and SLEEPING.
 */
public enum Pose { STANDING, CROUCHING }
