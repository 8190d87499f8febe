/*
 * Hitscan firearm item. On use on the server it spends a paper cartridge, unless the player is in
 * creative or an ammo-save perk roll succeeds. It then casts a ray up to the first block within
 * range, hits the nearest living entity along that segment, draws a smoke tracer, and deals
 * perk-scaled damage with a possible crit. Finally it puts the item type on a reload cooldown
 * shortened by a perk.
 */
package com.selterel.item;

import com.selterel.SelteRel;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Powder weapon. Instant hitscan, heavy cooldown, consumes ammo. */
public class FirearmItem extends Item {

    public final double baseDamage;
    public final int reloadTicks;
    public final double range;

    public FirearmItem(Properties props, double dmg, int reloadTicks, double range) {
        // Forced to stack size 1 whatever properties are passed in.
        super(props.stacksTo(1));
        this.baseDamage = dmg;
        this.reloadTicks = reloadTicks;
        this.range = range;
    }

    /**
     * The main hand wins when both hands hold a firearm; returns EMPTY when neither does.
     */
    public static ItemStack heldFirearm(Player p) {
        if (p.getMainHandItem().getItem() instanceof FirearmItem) return p.getMainHandItem();
        if (p.getOffhandItem().getItem() instanceof FirearmItem) return p.getOffhandItem();
        return ItemStack.EMPTY;
    }

    public static boolean consumeAmmo(ServerPlayer p) {
        if (p.getAbilities().instabuild) return true;
        PlayerClassData d = ClassLogic.data(p);
        // chance to not consume ammo
        if (p.getRandom().nextDouble() < d.perk("firearm_ammo_save")) return true;
        // Slots are scanned in inventory order and only the first cartridge stack found loses one
        // item; false means nothing was consumed.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.is(SelteRel.PAPER_CARTRIDGE.get())) { s.shrink(1); return true; }
        }
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client nothing is simulated and success is returned; all effects and damage
        // happen on the server side.
        if (!(player instanceof ServerPlayer p)) return InteractionResultHolder.success(stack);
        if (!consumeAmmo(p)) {
            level.playSound(null, p.blockPosition(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6F, 1.6F);
            p.displayClientMessage(Component.translatable("tensura_classes.msg.no_ammo"), true);
            // A failed shot sets no cooldown, so the player can try again right away.
            return InteractionResultHolder.fail(stack);
        }
        PlayerClassData d = ClassLogic.data(p);

        ServerLevel sl = p.serverLevel();
        Vec3 origin = p.getEyePosition();
        Vec3 dir = p.getLookAngle();
        Vec3 end = origin.add(dir.scale(range));

        // Find closest living entity intersected along the aim line, if any
        BlockHitResult bhit = sl.clip(new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Blocks cut the shot short: fluids are ignored and only collision shapes stop the ray.
        Vec3 limit = bhit.getType() == HitResult.Type.MISS ? end : bhit.getLocation();
        // The box covering the whole segment, inflated by 1, is a coarse filter; the precise test
        // is the clip against each entity's slightly enlarged hitbox.
        AABB box = new AABB(origin, limit).inflate(1.0);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity le : sl.getEntitiesOfClass(LivingEntity.class, box, e -> e.isAlive() && e != p)) {
            if (le.getBoundingBox().inflate(0.3).clip(origin, limit).isPresent()) {
                // Distance is measured from the eye to the entity's position, not to the hit
                // point, and the closest one becomes the target.
                double dd = le.distanceToSqr(origin);
                if (dd < bestD) { bestD = dd; best = le; }
            }
        }
        Vec3 impact = best != null ? best.getEyePosition() : limit;

        // Tracer particles
        int steps = (int) Math.min(80, origin.distanceTo(impact) * 2);
        for (int i = 2; i <= steps; i++) {
            Vec3 pt = origin.lerp(impact, i / (double) steps);
            sl.sendParticles(ParticleTypes.SMOKE, pt.x, pt.y, pt.z, 1, 0, 0, 0, 0.0);
        }
        sl.sendParticles(ParticleTypes.FLASH, origin.x + dir.x, origin.y + dir.y, origin.z + dir.z, 1, 0, 0, 0, 0.0);

        // For example, baseDamage 20 with firearm_damage 0.25 gives 25.
        double dmg = baseDamage * (1.0 + d.perk("firearm_damage"));
        if (best != null) {
            // crit chance hooks to crit perks
            if (p.getRandom().nextDouble() < d.perk("crit_chance") * 0.5) { dmg *= 1.5 + d.perk("crit_damage"); sl.sendParticles(ParticleTypes.CRIT, best.getX(), best.getEyeY(), best.getZ(), 10, 0.3, 0.3, 0.3, 0.2); }
            // Clearing invulnerableTime lets the shot land even right after another hit, so a
            // rapid second source cannot absorb it.
            if (best.invulnerableTime > 0) best.invulnerableTime = 0; // hit even iframes
            best.hurt(p.damageSources().mobProjectile(p, p), (float) dmg);
        }
        // The shot sound plays whether or not anything was hit.
        level.playSound(null, p.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.35F, 1.8F);

        // The reload perk is capped at 0.75 and the result floored at 4 ticks, so 60 ticks with
        // perk 0.5 gives 30 and with perk 1.0 gives 15. The cooldown is set on the item type, so
        // every stack of this item is blocked.
        int cd = (int) Math.max(4, reloadTicks * (1.0 - Math.min(0.75, d.perk("firearm_reload"))));
        p.getCooldowns().addCooldown(this, cd);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        // Reload is shown in seconds (60 ticks gives "3.0"), and the range is truncated to a whole
        // number.
        tip.add(Component.translatable("tensura_classes.tooltip.firearm",
                String.format("%.0f", baseDamage), String.format("%.1f", reloadTicks / 20.0), (int) range).withStyle(ChatFormatting.GRAY));
        tip.add(Component.translatable("tensura_classes.tooltip.firearm_ammo").withStyle(ChatFormatting.DARK_GRAY));
    }
}
