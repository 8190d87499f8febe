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
    public static final Holder<Attribute> SPELL_POWER = register("spell_power", 1, 100);
    public static final Holder<Attribute> COOLDOWN_REDUCTION = register("cooldown_reduction", 1, 100);
    public static final Holder<Attribute> CAST_TIME_REDUCTION = register("cast_time_reduction", 1, 100);
    public static final Holder<Attribute> FIRE_SPELL_POWER = register("fire_spell_power", 1, 100);
    public static final Holder<Attribute> ICE_SPELL_POWER = register("ice_spell_power", 1, 100);
    public static final Holder<Attribute> LIGHTNING_SPELL_POWER = register("lightning_spell_power", 1, 100);
    public static final Holder<Attribute> NATURE_SPELL_POWER = register("nature_spell_power", 1, 100);
    public static final Holder<Attribute> HOLY_SPELL_POWER = register("holy_spell_power", 1, 100);
    public static final Holder<Attribute> ENDER_SPELL_POWER = register("ender_spell_power", 1, 100);
    public static final Holder<Attribute> BLOOD_SPELL_POWER = register("blood_spell_power", 1, 100);
    public static final Holder<Attribute> ELDRITCH_SPELL_POWER = register("eldritch_spell_power", 1, 100);

    private static Holder<Attribute> register(String name, double def, double max) {
        return BuiltInRegistries.ATTRIBUTE.register(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", name),
                new RangedAttribute("attribute.irons_spellbooks." + name, def, 0, max));
    }
}
