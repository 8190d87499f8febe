// Stand-in for Minecraft's Abilities: a player's flight and creative-building permissions.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying, mayfly, instabuild;
}
