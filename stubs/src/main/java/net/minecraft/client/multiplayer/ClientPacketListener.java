// Stand-in for Minecraft's ClientPacketListener: the client's connection; the stand-in server answers no vanilla packet (it keeps no statistics).
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    public void send(Packet<?> packet) {}
}
