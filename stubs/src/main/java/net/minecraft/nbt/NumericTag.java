// Stand-in for Minecraft's numeric NBT tags (byte 1, int 3, long 4, double 6) in one class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) { this.id = id; this.value = value; }

    public Number getAsNumber() { return value; }

    @Override public byte getId() { return id; }

    @Override public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte(value.intValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override public String getAsString() { return value + (id == 1 ? "b" : id == 4 ? "L" : id == 6 ? "d" : ""); }

    @Override public String toString() { return getAsString(); }

    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}
