// Stand-in for Minecraft's Packet: a message sent over the game connection.
package net.minecraft.network.protocol;

/**
 * Minecraft's Packet also declares handle and type.
 */
public interface Packet<T> {
}
