// Stand-in for Minecraft's StringTag: an NBT string.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String data) implements Tag {
    public static StringTag valueOf(String data) { return new StringTag(data); }

    @Override public byte getId() { return 8; }

    @Override public void write(DataOutput out) throws IOException { out.writeUTF(data); }

    @Override public String getAsString() { return data; }

    /**
     * Always double quotes, while Minecraft uses single quotes when a double quote comes first.
     */
    @Override public String toString() { return '"' + data.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
