// Stand-in for Minecraft's HolderLookup: only the Provider type passed to (de)serializers.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
