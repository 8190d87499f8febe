// Stand-in for Iron's Artifice's GunItem: a gun; using it composes a shot (ComposeShotEvent), spends a bullet and hits what it aims at.
package io.redspace.irons_artifice.item;

import io.redspace.irons_artifice.api.ComposeShotEvent;
import io.redspace.irons_artifice.data.ShotComponents;
import io.redspace.irons_artifice.gun.Gun;
import io.redspace.irons_artifice.gun.ShotProfile;
import io.redspace.irons_artifice.registry.ItemRegistry;
import java.util.Comparator;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

public class GunItem extends Item {
    private final Gun gun;

    public GunItem(Properties properties, Gun gun) {
        super(properties.stacksTo(1));
        this.gun = gun;
    }

    public Gun getGun() { return gun; }

    /** The rounds loaded in the gun (guns are fed from the inventory here, so none). */
    public static List<ItemStack> getMagazine(ItemStack stack) { return List.of(); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(player instanceof ServerPlayer p)) return InteractionResultHolder.success(stack);
        ShotProfile shot = new ShotProfile(stack, gun, getMagazine(stack), gun.baseProfile());
        NeoForge.EVENT_BUS.post(new ComposeShotEvent(p, shot));
        if (p.getRandom().nextDouble() < shot.value(ShotComponents.AMMO_CONSUME_CHANCE) && !takeBullet(p)) return InteractionResultHolder.fail(stack);
        Vec3 eye = p.getEyePosition(), end = eye.add(p.getLookAngle().scale(64));
        double damage = shot.value(ShotComponents.DAMAGE) * Math.max(1, shot.value(ShotComponents.PROJECTILE_COUNT));
        level.getEntitiesOfClass(LivingEntity.class, new AABB(eye, end).inflate(1), e -> e != p && e.isAlive()
                        && e.getBoundingBox().inflate(0.3).clip(eye, end).isPresent())
                .stream().sorted(Comparator.comparingDouble(e -> e.distanceToSqr(eye)))
                .limit(1 + (long) shot.value(ShotComponents.PIERCING))
                .forEach(e -> e.hurt(p.damageSources().mobProjectile(p, p), (float) damage));
        return InteractionResultHolder.consume(stack);
    }

    private static boolean takeBullet(ServerPlayer p) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.is(ItemRegistry.BULLET)) { s.shrink(1); return true; }
        }
        return false;
    }
}
