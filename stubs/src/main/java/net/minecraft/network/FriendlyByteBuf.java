// Stand-in for Minecraft's FriendlyByteBuf: a ByteBuf over a source buffer (shares its bytes, keeps its own read/write indices), with var-ints and UTF strings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public FriendlyByteBuf writeVarInt(int value) { ByteBufCodecs.VAR_INT.encode(this, value); return this; }

    public int readVarInt() { return ByteBufCodecs.VAR_INT.decode(this); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // Minecraft throws EncoderException, not IllegalArgumentException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        ByteBufCodecs.STRING_UTF8.encode(this, s);
        return this;
    }

    public String readUtf(int maxLength) {
        String s = ByteBufCodecs.STRING_UTF8.decode(this);
        // Minecraft throws DecoderException, not IllegalStateException.
        if (s.length() > maxLength) throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
