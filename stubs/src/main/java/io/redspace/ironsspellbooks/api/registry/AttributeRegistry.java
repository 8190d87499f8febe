// Stand-in for Iron's Spells' AttributeRegistry: mana, spell power, school powers, cooldown and cast time, as irons_spellbooks:<name>.
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class AttributeRegistry {
    public static final Holder<Attribute> MAX_MANA = register("max_mana", 100, 1_000_000);
    public static final Holder<Attribute> MANA_REGEN = register("mana_regen", 1, 100);

    static {
        for (String name : new String[]{"spell_power", "cooldown_reduction", "cast_time_reduction", "fire_spell_power", "ice_spell_power",
                "lightning_spell_power", "nature_spell_power", "holy_spell_power", "ender_spell_power", "blood_spell_power", "eldritch_spell_power"})
            register(name, 1, 100);
    }

    private static Holder<Attribute> register(String name, double def, double max) {
        return BuiltInRegistries.ATTRIBUTE.register(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", name),
                new RangedAttribute("attribute.irons_spellbooks." + name, def, 0, max));
    }
}
