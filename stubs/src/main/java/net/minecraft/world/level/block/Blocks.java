// Stand-in for Minecraft's Blocks: the blocks of the flat world (air, stone) and those the mod names.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block(true);
    public static final Block STONE = new Block(false);
    public static final Block COARSE_DIRT = new Block(false);
}
