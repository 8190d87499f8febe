// Stand-in for Minecraft's RegistryAccess: the registry context a RegistryFriendlyByteBuf carries.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
