// Stand-in for Iron's Artifice's ShotProfile: a shot's component values, base values with modifiers applied.
package io.redspace.irons_artifice.gun;

import io.redspace.irons_artifice.data.ShotComponents;
import io.redspace.irons_artifice.data.ValueModifier;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.ItemStack;

public class ShotProfile {
    private final Map<ShotComponents, Double> base;
    private final Map<ShotComponents, List<ValueModifier>> modifiers = new EnumMap<>(ShotComponents.class);

    public ShotProfile(ItemStack stack, Gun gun, List<ItemStack> magazine, Map<ShotComponents, Double> baseProfile) { base = baseProfile; }

    public void modifyValue(ShotComponents component, ValueModifier modifier) {
        modifiers.computeIfAbsent(component, c -> new ArrayList<>()).add(modifier);
    }

    /** Base value plus the ADD modifiers, times every MULTIPLY_TOTAL modifier. */
    public double value(ShotComponents component) {
        double sum = base.getOrDefault(component, 0.0), mul = 1;
        for (ValueModifier m : modifiers.getOrDefault(component, List.of())) {
            if (m.operation() == ValueModifier.Operation.ADD) sum += m.amount(); else mul *= m.amount();
        }
        return sum * mul;
    }
}
