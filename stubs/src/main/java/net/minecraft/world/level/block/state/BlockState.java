// Stand-in for Minecraft's BlockState: the state of a placed block; solid unless the block is air.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    public boolean isAir() { return block.air; }

    public boolean isSolid() { return !block.air; }
}
