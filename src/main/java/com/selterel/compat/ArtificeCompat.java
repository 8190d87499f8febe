/*
 * Links Iron's Artifice guns to the class system. It detects gun items, estimates a gun's damage
 * from its shot profile, removes a single bullet from a player's inventory, and, as an event
 * subscriber, scales each composed shot by the shooter's class perks. The three static helpers are
 * package-private and are reached through Compat wrappers that catch any Throwable. onCompose
 * reads every perk value through ClassLogic.data, so a player without a class fires unmodified
 * shots.
 */
package com.selterel.compat;

import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;

import io.redspace.irons_artifice.api.ComposeShotEvent;
import io.redspace.irons_artifice.data.ShotComponents;
import io.redspace.irons_artifice.data.ValueModifier;
import io.redspace.irons_artifice.gun.ShotProfile;
import io.redspace.irons_artifice.item.GunItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;

/** Ezek a hívások az Iron's Artifice-tól függenek, így csak akkor hívjuk őket, ha az jelen van. */
public final class ArtificeCompat {
    private ArtificeCompat() {}

    static boolean isGun(ItemStack stack) {
        return stack.getItem() instanceof GunItem;
    }

    /** A puska reprezentatív sebzése: lövedékenkénti sebzés × lövedékszám (1–4), legalább 4. */
    static double damage(ItemStack stack) {
        GunItem gun = (GunItem) stack.getItem();
        // The profile is built from the stack, its gun definition, its magazine and the gun's base
        // profile.
        ShotProfile profile = new ShotProfile(stack, gun.getGun(),
                GunItem.getMagazine(stack), gun.getGun().baseProfile());
        // The projectile count is clamped to 1–4 so multi-pellet guns do not inflate the estimate.
        // For example, 8 pellets count as 4 and 0 count as 1.
        double count = Math.min(Math.max(1.0, profile.value(ShotComponents.PROJECTILE_COUNT)), 4.0);
        // A floor of 4 applies. For example, 3 damage × 4 pellets gives 12, while 0.5 × 1 is
        // raised to 4.
        return Math.max(4.0, profile.value(ShotComponents.DAMAGE) * count);
    }

    /** Egy lőszert fogyaszt a játékos készletéből; false, ha nem volt. */
    static boolean consumeBullet(ServerPlayer player) {
        // The bullet item is looked up by registry id on every call.
        Item bullet = BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("irons_artifice", "bullet"));
        // Slots are scanned in index order. Only the first matching stack loses one item, and the
        // method then returns immediately.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(bullet)) {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }

    /** Az Artifice minden lövés összeállításakor hívja; a kaszt perkjei módosítják a lövést. */
    @SubscribeEvent
    public static void onCompose(ComposeShotEvent event) {
        // Only server-side players are handled; every other shooter is left untouched.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerClassData data = ClassLogic.data(player);
        if (!data.hasClass()) return;
        ShotProfile shot = event.getShotProfile();

        // Ranged damage counts at half weight. For example, firearm_damage 0.2 plus ranged_damage
        // 0.4 gives 0.4, which becomes a ×1.4 multiplier.
        double damage = data.perk("firearm_damage") + data.perk("ranged_damage") * 0.5;
        if (damage > 0) shot.modifyValue(ShotComponents.DAMAGE, new ValueModifier(
                1 + damage, ValueModifier.Operation.MULTIPLY_TOTAL, ValueModifier.Type.BENEFICIAL));
        // Each modifier is added only for a positive perk, so zero or negative values change
        // nothing.
        double reload = data.perk("firearm_reload");
        if (reload > 0) shot.modifyValue(ShotComponents.RELOAD_SPEED_MULTIPLIER, new ValueModifier(
                1 + reload, ValueModifier.Operation.MULTIPLY_TOTAL, ValueModifier.Type.BENEFICIAL));
        double ammoSave = data.perk("firearm_ammo_save");
        // The perk lowers the chance: 0.3 gives ×0.7, and any value of 1 or more clamps the factor
        // to 0.
        if (ammoSave > 0) shot.modifyValue(ShotComponents.AMMO_CONSUME_CHANCE, new ValueModifier(
                Math.max(0, 1 - ammoSave), ValueModifier.Operation.MULTIPLY_TOTAL, ValueModifier.Type.BENEFICIAL));
        double pierce = data.perk("firearm_pierce");
        // Pierce, ricochet and seeking add flat amounts instead of multiplying.
        if (pierce > 0) shot.modifyValue(ShotComponents.PIERCING, new ValueModifier(
                pierce, ValueModifier.Operation.ADD, ValueModifier.Type.BENEFICIAL));
        double ricochet = data.perk("firearm_ricochet");
        if (ricochet > 0) shot.modifyValue(ShotComponents.RICOCHET, new ValueModifier(
                ricochet, ValueModifier.Operation.ADD, ValueModifier.Type.BENEFICIAL));
        double seeking = data.perk("firearm_seeking");
        if (seeking > 0) shot.modifyValue(ShotComponents.SEEKING, new ValueModifier(
                seeking, ValueModifier.Operation.ADD, ValueModifier.Type.BENEFICIAL));
    }
}
