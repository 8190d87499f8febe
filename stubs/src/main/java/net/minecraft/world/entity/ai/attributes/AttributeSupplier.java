// Stand-in for Minecraft's AttributeSupplier: the base values of the attributes an entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    private AttributeSupplier(Map<Attribute, Double> bases) { this.bases = Map.copyOf(bases); }

    public boolean hasAttribute(Holder<Attribute> attribute) { return bases.containsKey(attribute.value()); }

    public double getValue(Holder<Attribute> attribute) {
        Double v = bases.get(attribute.value());
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        return attribute.value().sanitizeValue(v);
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> bases = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }

        public Builder add(Holder<Attribute> attribute, double base) { bases.put(attribute.value(), base); return this; }

        public AttributeSupplier build() { return new AttributeSupplier(bases); }
    }
}
