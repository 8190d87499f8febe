// Stand-in for Minecraft's MobEffect: an effect kind with a category and the attribute modifiers it applies per level.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final Map<Holder<Attribute>, AttributeModifier> modifiers = new LinkedHashMap<>();

    /**
     * The color is ignored here; Minecraft's MobEffect keeps it for getColor().
     */
    public MobEffect(MobEffectCategory category, int color) { this.category = category; }

    public MobEffectCategory getCategory() { return category; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        // Unregistered gives effect.unregistered and keeps '/'; Minecraft gives
        // effect.unregistered_sadface and turns '/' into '.'.
        return id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attr, ResourceLocation id, double amount, AttributeModifier.Operation op) {
        modifiers.put(attr, new AttributeModifier(id, amount, op));
        return this;
    }

    // amount scales with the level (amplifier + 1)
    public void addAttributeModifiers(LivingEntity e, int amplifier) {
        modifiers.forEach((a, m) -> {
            AttributeInstance i = e.getAttribute(a);
            i.removeModifier(m.id());
            i.addTransientModifier(new AttributeModifier(m.id(), m.amount() * (amplifier + 1), m.operation()));
        });
    }

    public void removeAttributeModifiers(LivingEntity e) { modifiers.forEach((a, m) -> e.getAttribute(a).removeModifier(m.id())); }
}
