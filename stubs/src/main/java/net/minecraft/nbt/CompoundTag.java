// Stand-in for Minecraft's CompoundTag: a named map of NBT tags with typed getters (defaults when absent).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }

    public void putInt(String key, int value) { put(key, new NumericTag((byte) 3, value)); }

    public void putLong(String key, long value) { put(key, new NumericTag((byte) 4, value)); }

    public void putDouble(String key, double value) { put(key, new NumericTag((byte) 6, value)); }

    public void putBoolean(String key, boolean value) { put(key, new NumericTag((byte) 1, (byte) (value ? 1 : 0))); }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0; }

    public int getInt(String key) { return number(key).intValue(); }

    public long getLong(String key) { return number(key).longValue(); }

    public double getDouble(String key) { return number(key).doubleValue(); }

    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }

    public boolean contains(String key) { return tags.containsKey(key); }

    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.data() : ""; }

    // The stored compound, or a new empty one (not stored) when absent.
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }

    public void remove(String key) { tags.remove(key); }

    public java.util.Set<String> getAllKeys() { return tags.keySet(); }

    // A UUID as four ints (most significant first), as Minecraft stores it.
    public void putUUID(String key, java.util.UUID id) {
        // Stored as a list of four int tags, while Minecraft uses an int array tag, so the written
        // bytes and text differ.
        ListTag l = new ListTag();
        for (long half : new long[]{id.getMostSignificantBits(), id.getLeastSignificantBits()}) {
            l.add(new NumericTag((byte) 3, (int) (half >> 32)));
            l.add(new NumericTag((byte) 3, (int) half));
        }
        put(key, l);
    }

    public boolean hasUUID(String key) { return tags.get(key) instanceof ListTag l && l.size() == 4 && l.getElementType() == 3; }

    public java.util.UUID getUUID(String key) {
        ListTag l = (ListTag) tags.get(key);
        long[] v = new long[4];
        for (int i = 0; i < 4; i++) v[i] = ((NumericTag) l.get(i)).getAsNumber().intValue() & 0xFFFFFFFFL;
        return new java.util.UUID(v[0] << 32 | v[1], v[2] << 32 | v[3]);
    }

    public int size() { return tags.size(); }

    // A deep copy (through the tag's bytes).
    public CompoundTag copy() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            write(new java.io.DataOutputStream(bytes));
            return read(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
        } catch (IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    @Override public byte getId() { return 10; }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    /**
     * Nothing limits size or nesting here, while Minecraft's reader counts bytes and depth and
     * throws past its limits.
     */
    static CompoundTag read(DataInput in) throws IOException {
        CompoundTag c = new CompoundTag();
        for (byte id; (id = in.readByte()) != 0; ) {
            String key = in.readUTF();
            c.put(key, Tag.read(id, in));
        }
        return c;
    }

    @Override public String getAsString() {
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }

    @Override public String toString() { return getAsString(); }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override public int hashCode() { return tags.hashCode(); }
}
