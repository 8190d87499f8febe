// Stand-in for Minecraft's ProjectileWeaponItem: a bow-like weapon (the mod only tests for the type).
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) { super(properties); }
}
