// Stand-in for Iron's Spells' ItemRegistry: the spell scroll, registered as irons_spellbooks:scroll.
package io.redspace.ironsspellbooks.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemRegistry {
    public static final Item SCROLL = BuiltInRegistries.ITEM.register(
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "scroll"), new Item(new Item.Properties())).value();
}
