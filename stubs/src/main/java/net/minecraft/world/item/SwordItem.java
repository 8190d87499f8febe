// Stand-in for Minecraft's SwordItem: a sword (the mod only tests for the type).
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    public SwordItem(Properties properties) { super(properties); }
}
