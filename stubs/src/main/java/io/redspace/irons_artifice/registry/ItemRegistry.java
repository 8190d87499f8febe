// Stand-in for Iron's Artifice's item registry: the bullet and a revolver, registered under irons_artifice ids.
package io.redspace.irons_artifice.registry;

import static io.redspace.irons_artifice.data.ShotComponents.*;

import io.redspace.irons_artifice.gun.Gun;
import io.redspace.irons_artifice.item.GunItem;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemRegistry {
    public static final Item BULLET = register("bullet", new Item(new Item.Properties()));
    public static final Item REVOLVER = register("revolver", new GunItem(new Item.Properties(),
            new Gun(Map.of(DAMAGE, 9.0, PROJECTILE_COUNT, 1.0, AMMO_CONSUME_CHANCE, 1.0, RELOAD_SPEED_MULTIPLIER, 1.0))));

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("irons_artifice", name), item).value();
    }
}
