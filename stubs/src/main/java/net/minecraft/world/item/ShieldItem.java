// Stand-in for Minecraft's ShieldItem: a shield (the mod only tests for the type).
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) { super(properties); }
}
