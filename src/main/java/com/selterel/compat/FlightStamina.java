package com.selterel.compat;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Epic Fight + Tensura repülés integráció: a repülés Epic Fight staminát fogyaszt;
 * kimerüléskor a játékos nem repülhet, amíg a stamina félig vissza nem töltődik.
 * A max. EP plusz staminát ad.
 */
public final class FlightStamina {
    private FlightStamina() {}

    // A max. EP-ből járó stamina-bónusz modifier azonosítója.
    private static final ResourceLocation EP_BONUS =
            ResourceLocation.fromNamespaceAndPath("tensura_classes", "ep_stamina");
    /** Kimerült játékosok: nem repülhetnek, amíg a stamina félig vissza nem töltődik. */
    private static final Set<UUID> GROUNDED = new HashSet<>();
    // Az Epic Fight stamina attribútuma, első használatkor feloldva.
    private static Holder<Attribute> staminaAttr;

    /** A max. EP → +stamina görbéje: 100 EP fölött logaritmikusan nő, legfeljebb 150. */
    public static double epBonus(double maxEp) {
        // Below 100 EP there is no bonus. Examples: 1,000 gives 15, 10,000 gives 30, and the 150
        // cap is reached at 10^12.
        if (maxEp < 100.0) return 0.0;
        return Math.min(150.0, (Math.log10(maxEp) - 2.0) * 15.0);
    }

    private static Holder<Attribute> stamina() {
        // A missing attribute caches nothing, so the lookup is retried on every call.
        if (staminaAttr == null) {
            staminaAttr = BuiltInRegistries.ATTRIBUTE.getHolder(
                    ResourceLocation.fromNamespaceAndPath("epicfight", "stamina")).orElse(null);
        }
        return staminaAttr;
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerPatch<?> patch = EpicFightCapabilities.getPlayerPatch(player);
        if (patch == null) return;

        // 40 tickenként frissítjük a max. EP-ből járó stamina-bónuszt.
        if (player.tickCount % 40 == 0) {
            double maxEp = 0;
            // If the EP lookup fails, maxEp stays 0 and any existing bonus is removed.
            try { maxEp = EnergyHelper.getBaseMaxEP(player); } catch (Throwable ignored) {}
            {
                Holder<Attribute> stamHolder = stamina();
                AttributeInstance a =
                        stamHolder != null ? player.getAttribute(stamHolder) : null;
                if (a != null) {
                    // The bonus is rounded so the exact comparison below holds. The modifier is
                    // replaced only when the value changes.
                    double bonus = Math.round(epBonus(maxEp));
                    AttributeModifier cur = a.getModifier(EP_BONUS);
                    if (cur == null || cur.amount() != bonus) {
                        a.removeModifier(EP_BONUS);
                        // The modifier is transient, so it is not saved and is rebuilt on this
                        // 40-tick cycle. A zero bonus leaves no modifier.
                        if (bonus > 0) a.addTransientModifier(new AttributeModifier(EP_BONUS, bonus, AttributeModifier.Operation.ADD_VALUE));
                    }
                }
            }
        }

        // Kreatív/néző módban nem fogyaszt, és a kimerültség is törlődik.
        if (player.isCreative() || player.isSpectator()) { GROUNDED.remove(player.getUUID()); return; }

        UUID id = player.getUUID();
        float max = patch.getMaxStamina();
        float stam = patch.getStamina();

        if (GROUNDED.contains(id)) {
            // Kimerülten nem repülhet.
            if (player.getAbilities().flying) {
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
            }
            // Újra repülhet, ha a stamina legalább félig visszatöltődött.
            if (stam >= max * 0.5f) {
                GROUNDED.remove(id);
                player.displayClientMessage(Component.translatable("tensura_classes.msg.flight_ready")
                        .withStyle(ChatFormatting.GREEN), true);
            }
            return;
        }

        // Fogyasztás csak akkor fut, ha tényleg repül a játékos (talajon ne fogyjon a stamina).
        if (!player.getAbilities().flying) return;

        // Moving means horizontal speed squared above 0.004 (about 0.063 blocks per tick) or
        // vertical speed above 0.08.
        boolean moving = player.getDeltaMovement().horizontalDistanceSqr() > 0.004
                || Math.abs(player.getDeltaMovement().y) > 0.08;
        // Per-tick cost: hovering 0.05, moving 0.12, moving while sprinting 0.192. At 20 ticks per
        // second that is 1, 2.4 and 3.84.
        float cost = (moving ? 0.12f : 0.05f) * (player.isSprinting() ? 1.6f : 1.0f);
        // Repülés közben az Epic Fight ne töltse vissza a staminát.
        patch.setStaminaRegenAwaitTicks(Math.max(patch.getStaminaRegenAwaitTicks(), 20));
        float next = stam - cost;
        // On reaching zero, stamina is clamped to 0 and the player is grounded until half is
        // restored.
        if (next <= 0.0F) {
            patch.setStamina(0.0F);
            GROUNDED.add(id);
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
            player.displayClientMessage(Component.translatable("tensura_classes.msg.flight_exhausted")
                    .withStyle(ChatFormatting.RED), true);
        } else {
            patch.setStamina(next);
        }
    }
}
