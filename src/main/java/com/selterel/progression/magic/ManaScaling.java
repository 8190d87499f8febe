/*
 * Turns a player's effective INTELLIGENCE and WISDOM into Tensura and spellbook attribute
 * modifiers and cheaper spell casts, scaled by a caster weight from the class spellcasting
 * profile. On the server, the tick handler rewrites its fixed-id modifiers through set(), which
 * touches an attribute only when the value differs. onCast applies costFactor at highest priority
 * to lower the mana cost. Both paths do nothing while Rpg is not loaded.
 */
package com.selterel.progression.magic;

import com.selterel.affinity.Affinity;
import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.progression.rpg.Rpg;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "tensura_classes")
public final class ManaScaling {
    private ManaScaling() {}

    private static final ResourceLocation MP =
            ResourceLocation.fromNamespaceAndPath("tensura_classes", "rpg_int_magicules");
    private static final ResourceLocation MP_REGEN =
            ResourceLocation.fromNamespaceAndPath("tensura_classes", "rpg_int_regen");
    private static final ResourceLocation POWER =
            ResourceLocation.fromNamespaceAndPath("tensura_classes", "rpg_int_spell_power");
    /**
     * Looked up on first use. It stays null, and the lookup repeats each run, while the attribute
     * is absent.
     */
    private static Holder<Attribute> spellPower;

    private static final ResourceLocation AP =
            ResourceLocation.fromNamespaceAndPath("tensura_classes", "rpg_wis_aura");

    /**
     * full and pact give 1.0, half gives 0.6 and third gives 0.4. Any other type, and missing data
     * or a missing profile, give 0.25.
     */
    public static double casterWeight(PlayerClassData data) {
        ClassDefs.Spellcasting spellcasting = data == null ? null : Affinity.profile(data);
        if (spellcasting == null || spellcasting.type == null) return 0.25D;
        return switch (spellcasting.type) {
            case "full", "pact" -> 1.0D;
            case "half" -> 0.6D;
            case "third" -> 0.4D;
            default -> 0.25D;
        };
    }

    /**
     * For example, INTELLIGENCE 50 with weight 1.0 gives 1/(1+1) = 0.5; with weight 0.25 it gives
     * 1/1.25 = 0.8.
     */
    public static double costFactor(Player player) {
        if (!Rpg.loaded()) return 1.0D;
        double intelligence = Rpg.effective(player, "INTELLIGENCE");
        return 1.0D / (1.0D + intelligence * 0.02D * casterWeight(ClassLogic.data(player)));
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs once every 40 ticks, on ticks where tickCount mod 40 is 17.
        if (player.tickCount % 40 != 17) return;
        if (!Rpg.loaded()) return;

        // For example, INTELLIGENCE 20 with weight 0.6 adds 7200 max magicule and min(1.5, 0.18) =
        // 0.18 regeneration. WISDOM 10 adds 3000 aura, which is not scaled by weight.
        double weight = casterWeight(ClassLogic.data(player));
        long intelligence = Rpg.effective(player, "INTELLIGENCE");
        long wisdom = Rpg.effective(player, "WISDOM");

        set(player, TensuraAttributes.MAX_MAGICULE, MP,
                intelligence * 600.0D * weight, AttributeModifier.Operation.ADD_VALUE);
        set(player, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, MP_REGEN,
                Math.min(1.5D, intelligence * 0.015D * weight),
                AttributeModifier.Operation.ADD_VALUE);

        set(player, TensuraAttributes.MAX_AURA, AP,
                wisdom * 300.0D, AttributeModifier.Operation.ADD_VALUE);

        if (spellPower == null) {
            spellPower = BuiltInRegistries.ATTRIBUTE.getHolder(
                    ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "spell_power")).orElse(null);
        }
        if (spellPower != null) {
            set(player, spellPower, POWER,
                    intelligence * 0.01D * weight,
                    AttributeModifier.Operation.ADD_VALUE);
        }
    }

    /**
     * An existing modifier within 1e-6 of the new value is left alone. Otherwise it is removed,
     * and a permanent one is added only for a positive value, so zero or negative simply clears
     * it.
     */
    private static void set(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id,
                            double value, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;
        AttributeModifier current = instance.getModifier(id);
        if (current != null && Math.abs(current.amount() - value) < 1.0E-6D) return;
        instance.removeModifier(id);
        if (value > 0.0D) instance.addPermanentModifier(new AttributeModifier(id, value, operation));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCast(SpellOnCastEvent event) {
        if (event.getEntity() == null || event.getManaCost() <= 0) return;
        double factor = costFactor(event.getEntity());
        // Factors of 0.999 or more leave the cost unchanged.
        if (factor >= 0.999D) return;
        // For example, a cost of 40 with factor 0.8 becomes 32, and the result never drops below
        // 1.
        event.setManaCost(Math.max(1, (int) Math.round(event.getManaCost() * factor)));
    }
}
