package com.selterel.progression.shop;

import io.github.Memoires.mysticism.config.MysticismGeneralConfig;
import io.github.Memoires.mysticism.registry.attributes.MysticismAttributes;
import io.github.Memoires.mysticism.storage.MysticismStorages;
import io.github.Memoires.mysticism.storage.soulEnergy.ISoulEnergy;
import io.github.manasmods.manascore.config.ConfigRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

/** Direct access to Mysticism's soul energy storage, attribute and config. */
final class MysticImpl {
    /**
     * Static helpers only; every call needs the Mysticism classes present, so callers catch
     * Throwable around them.
     */
    private MysticImpl() {}

    static double get(Player player) {
        return MysticismStorages.getSoulEnergyFrom(player).getSoulEnergy();
    }

    static double max(Player player) {
        return player.getAttributeValue(MysticismAttributes.MAX_SOUL_ENERGY);
    }

    static void reduce(Player player, double amount) {
        ISoulEnergy se = MysticismStorages.getSoulEnergyFrom(player);
        se.reduceSoulEnergy(amount);
        // Flag the storage as changed after every write, as add() also does.
        se.markDirty();
    }

    static double multiplier() {
        MysticismGeneralConfig cfg = ConfigRegistry.getConfig(MysticismGeneralConfig.class);
        // A missing config or General section falls back to 1.0, leaving SE costs unscaled.
        return (cfg == null || cfg.General == null) ? 1.0 : cfg.General.seCostMultiplier;
    }

    // ---- Max-SE bonus modifier ----
    private static final ResourceLocation SCALING =
            ResourceLocation.fromNamespaceAndPath("tensura_classes", "soul_scaling");

    /**
     * Set the max-SE bonus modifier to {@code newBonus} if it differs.
     * @return the previous bonus (0 if absent), or {@code newBonus} when the attribute is missing.
     * The base MAX_SOUL_ENERGY value is never touched; only this transient modifier is added/replaced.
     */
    static double setMaxBonus(Player player, double newBonus) {
        AttributeInstance inst = player.getAttribute(MysticismAttributes.MAX_SOUL_ENERGY);
        if (inst == null) return newBonus;
        AttributeModifier cur = inst.getModifier(SCALING);
        double old = cur == null ? 0 : cur.amount();
        // Gaps under 1 count as unchanged, so the modifier isn't rebuilt every call.
        // SoulScaling.bonus() floors its result, so for those values this skips only equal
        // bonuses.
        if (cur != null && Math.abs(old - newBonus) < 1.0) return old;  // unchanged
        // Remove before adding. A zero or negative bonus leaves no modifier at all.
        inst.removeModifier(SCALING);
        if (newBonus > 0) {
            // ADD_VALUE so it's a flat bonus on top of the base.
            inst.addTransientModifier(new AttributeModifier(SCALING, newBonus, AttributeModifier.Operation.ADD_VALUE));
        }
        return old;
    }

    /** Add SE to the CURRENT amount, clamped to the (possibly just-raised) cap. */
    static void add(Player player, double amount) {
        ISoulEnergy se = MysticismStorages.getSoulEnergyFrom(player);
        // Clamped at both ends. With a current of 900 and a cap of 1000, adding 300 gives 1000,
        // and a negative amount never goes below 0.
        se.setSoulEnergy(Math.max(0, Math.min(max(player), se.getSoulEnergy() + amount)));
        se.markDirty();
    }
}
