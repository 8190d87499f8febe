// Stand-in for Epic Fight's EpicFightAttributes: max stamina, registered as epicfight:stamina.
package yesman.epicfight.world.entity.ai.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class EpicFightAttributes {
    public static final Holder<Attribute> MAX_STAMINA = BuiltInRegistries.ATTRIBUTE.register(
            ResourceLocation.fromNamespaceAndPath("epicfight", "stamina"), new RangedAttribute("attribute.name.epicfight.stamina", 15, 0, 1024));
}
