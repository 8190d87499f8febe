// Stand-in for Minecraft's Block: a block kind with its default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public final boolean air;
    private final BlockState defaultState = new BlockState(this);

    public Block(boolean air) { this.air = air; }

    public BlockState defaultBlockState() { return defaultState; }
}
