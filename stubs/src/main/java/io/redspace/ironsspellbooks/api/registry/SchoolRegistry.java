// Stand-in for Iron's Spells' SchoolRegistry: the registry of schools of magic.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SchoolRegistry {
    public static final Registry<SchoolType> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "schools")));
    public static final SchoolType FIRE = register("fire"), ICE = register("ice"), LIGHTNING = register("lightning"),
            HOLY = register("holy"), ENDER = register("ender"), BLOOD = register("blood"),
            EVOCATION = register("evocation"), NATURE = register("nature"), ELDRITCH = register("eldritch");

    private static SchoolType register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", name);
        return REGISTRY.register(id, new SchoolType(id)).value();
    }
}
