// Stand-in for Minecraft's TridentItem: a trident (the mod only tests for the type).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) { super(properties); }
}
