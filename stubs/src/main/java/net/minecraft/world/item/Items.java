// Stand-in for Minecraft's Items: the vanilla items the mod and its data name, registered under their ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));

    static {
        // Only these ids are registered, and only AIR and EMERALD have fields; the rest are found
        // just through BuiltInRegistries.ITEM.
        for (String id : ("amethyst_shard arrow black_dye blaze_powder bone book bread clock cooked_beef ender_eye ender_pearl fire_charge "
                + "glass_bottle golden_apple golden_carrot lapis_lazuli oak_sapling spider_eye spyglass").split(" "))
            register(id, new Item(new Item.Properties()));
        register("totem_of_undying", new Item(new Item.Properties().stacksTo(1)));
        register("iron_sword", new SwordItem(new Item.Properties().stacksTo(1)));
        register("wooden_sword", new SwordItem(new Item.Properties().stacksTo(1)));
        register("iron_axe", new AxeItem(new Item.Properties().stacksTo(1)));
        register("shield", new ShieldItem(new Item.Properties().stacksTo(1)));
        // A plain ProjectileWeaponItem here, not Minecraft's CrossbowItem.
        register("crossbow", new ProjectileWeaponItem(new Item.Properties().stacksTo(1)) { });
        for (String id : new String[]{"iron_chestplate", "iron_helmet", "leather_boots"}) register(id, new ArmorItem(new Item.Properties().stacksTo(1)));
    }

    private Items() {}

    private static Item register(String id, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), item);
        return item;
    }
}
