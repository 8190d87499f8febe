// Stand-in for Minecraft's AxeItem: an axe (the mod only tests for the type).
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Properties properties) { super(properties); }
}
