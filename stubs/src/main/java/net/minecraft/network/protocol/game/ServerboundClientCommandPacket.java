// Stand-in for Minecraft's ServerboundClientCommandPacket: a client request such as "send me my stats".
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundClientCommandPacket(Action action) implements Packet<Object> {
    /**
     * Minecraft's Action also has PERFORM_RESPAWN.
     */
    public enum Action { REQUEST_STATS }
}
