// Stand-in for Ice and Fire's item registry: a few of its weapons and tools, as iceandfire:<name>.
package com.iafenvoy.iceandfire.registry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

public final class IafItems {
    static {
        Item.Properties p = new Item.Properties().stacksTo(1);
        register("dragonbone_sword", new SwordItem(p));
        register("stymphalian_bird_dagger", new SwordItem(p));
        register("troll_weapon_hammer", new SwordItem(p));
        register("amphithere_macuahuitl", new SwordItem(p));
        register("dragonbone_axe", new AxeItem(p));
        register("dragonbone_pickaxe", new DiggerItem(p));
        register("tide_trident", new TridentItem(p));
        register("dragonbone", new Item(new Item.Properties()));
    }

    private static void register(String name, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("iceandfire", name), item);
    }
}
