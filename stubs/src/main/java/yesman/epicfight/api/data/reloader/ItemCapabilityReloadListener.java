// Stand-in for Epic Fight's ItemCapabilityReloadListener: builds a weapon capability from a {type: "epicfight:<category>"} tag.
package yesman.epicfight.api.data.reloader;

import java.util.Arrays;
import java.util.Locale;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.CapabilityItem.WeaponCategories;

public final class ItemCapabilityReloadListener {
    /** Null when the weapon type is not one of Epic Fight's. */
    public static CapabilityItem deserializeWeapon(Item item, CompoundTag tag) {
        ResourceLocation type = ResourceLocation.parse(tag.getString("type"));
        if (!type.getNamespace().equals("epicfight")) return null;
        String name = type.getPath().toUpperCase(Locale.ROOT);
        return Arrays.stream(WeaponCategories.values()).filter(c -> c.name().equals(name)).findFirst().map(CapabilityItem::new).orElse(null);
    }
}
