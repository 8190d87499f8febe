// Stand-in for Minecraft's ListTag: an NBT list whose elements share one tag type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class ListTag extends ArrayList<Tag> implements Tag {
    private byte type;

    public byte getElementType() { return isEmpty() ? 0 : type; }

    @Override public boolean add(Tag tag) {
        // A tag of another type is dropped with false, while Minecraft throws; add at an index and
        // set skip this check here.
        if (!isEmpty() && tag.getId() != type) return false;
        type = tag.getId();
        return super.add(tag);
    }

    public String getString(int i) {
        if (i < 0 || i >= size()) return "";
        Tag t = get(i);
        return t.getId() == 8 ? t.getAsString() : t.toString();
    }

    @Override public byte getId() { return 9; }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(size());
        for (Tag t : this) t.write(out);
    }

    static ListTag read(DataInput in) throws IOException {
        ListTag l = new ListTag();
        byte type = in.readByte();
        for (int i = 0, n = in.readInt(); i < n; i++) l.add(Tag.read(type, in));
        return l;
    }

    @Override public String getAsString() { return stream().map(Object::toString).collect(Collectors.joining(",", "[", "]")); }

    @Override public String toString() { return getAsString(); }
}
