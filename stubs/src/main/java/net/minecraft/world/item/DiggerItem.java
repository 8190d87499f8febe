// Stand-in for Minecraft's DiggerItem: a digging tool (the mod only tests for the type).
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
    public DiggerItem(Properties properties) { super(properties); }
}
