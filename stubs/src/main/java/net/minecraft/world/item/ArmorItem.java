// Stand-in for Minecraft's ArmorItem: an armour piece (the mod only tests for the type).
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(Properties properties) { super(properties); }
}
