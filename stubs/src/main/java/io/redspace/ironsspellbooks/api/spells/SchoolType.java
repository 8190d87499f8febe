// Stand-in for Iron's Spells' SchoolType: a school of magic with its id and display name.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SchoolType {
    private final ResourceLocation id;

    public SchoolType(ResourceLocation id) { this.id = id; }

    public ResourceLocation getId() { return id; }

    public Component getDisplayName() { return Component.translatable("school." + id.getNamespace() + "." + id.getPath()); }
}
