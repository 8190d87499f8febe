// Stand-in for Minecraft's ByteBufCodecs: var-int, var-long, list, UTF-8 string and NBT compound codecs writing real bytes.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);

    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of((buf, v) -> {
        long l = v;
        while ((l & ~0x7FL) != 0) { buf.writeByte((int) (l & 0x7F) | 0x80); l >>>= 7; }
        buf.writeByte((int) l);
    }, buf -> {
        long l = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            l |= (long) (b & 0x7F) << shift;
            if ((shift += 7) > 70) throw new IllegalStateException("VarLong too big");
        } while ((b & 0x80) != 0);
        return l;
    });

    // A list: its size (at most maxSize), then each element.
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, java.util.List<V>> list(int maxSize) {
        return codec -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) throw new IllegalArgumentException("List too big (" + list.size() + " > " + maxSize + ")");
            writeVarInt(buf, list.size());
            for (V v : list) codec.encode(buf, v);
        }, buf -> {
            int n = readVarInt(buf);
            if (n > maxSize) throw new IllegalStateException("List too big (" + n + " > " + maxSize + ")");
            java.util.List<V> list = new java.util.ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(codec.decode(buf));
            return list;
        });
    }

    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, s) -> {
        if (s.length() > 32767) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max 32767)");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        int n = readVarInt(buf);
        // Only a negative length or a length past the readable bytes is rejected here. Minecraft's
        // string codec also rejects a byte length above three times 32767 and a decoded string
        // longer than 32767 characters.
        if (n < 0 || n > buf.readableBytes()) throw new IllegalStateException("Bad string length " + n);
        byte[] bytes = new byte[n];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });

    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of((buf, tag) -> {
        try {
            DataOutput out = new ByteBufOutputStream(buf);
            out.writeByte(10);
            tag.write(out);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }, buf -> {
        try {
            // No size quota applies to the compound read here, unlike Minecraft, which reads
            // network NBT through an accounter that caps its size.
            DataInput in = new ByteBufInputStream(buf);
            byte id = in.readByte();
            if (id != 10) throw new IllegalStateException("Expected a compound tag, got type " + id);
            return (CompoundTag) Tag.read(id, in);
        } catch (IOException e) { throw new IllegalStateException(e); }
    });

    private static void writeVarInt(ByteBuf buf, int v) {
        while ((v & ~0x7F) != 0) { buf.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        buf.writeByte(v);
    }

    private static int readVarInt(ByteBuf buf) {
        int v = 0, shift = 0;
        byte b;
        do {
            b = buf.readByte();
            v |= (b & 0x7F) << shift;
            if ((shift += 7) > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return v;
    }
}
