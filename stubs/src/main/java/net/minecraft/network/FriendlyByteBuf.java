// Stand-in for Minecraft's FriendlyByteBuf: a ByteBuf over a source buffer (shares its bytes, keeps its own read/write indices).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }
}
