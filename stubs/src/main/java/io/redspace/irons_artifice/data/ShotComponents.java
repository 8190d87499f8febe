// Stand-in for Iron's Artifice's ShotComponents: the values a shot is made of.
package io.redspace.irons_artifice.data;

public enum ShotComponents { DAMAGE, PROJECTILE_COUNT, RELOAD_SPEED_MULTIPLIER, AMMO_CONSUME_CHANCE, PIERCING, RICOCHET, SEEKING }
