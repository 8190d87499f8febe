// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer play payloads are encoded into.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        // Ignores registryAccess.
        super(source);
    }
}
