// Stand-in for NeoForge's DeferredSpawnEggItem: a spawn egg whose entity type is looked up when needed (its two colours are only drawn); used on the ground in front, it spawns its mob.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DeferredSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<? extends Mob>> type;

    public DeferredSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties props) {
        super(props);
        this.type = type;
    }

    public EntityType<? extends Mob> getType() { return type.get(); }

    // The mob appears 2 blocks ahead, set up as a spawn-egg spawn; one egg is used up outside creative.
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Spawns on any use here, unlike Minecraft, whose egg spawns at the clicked block or in
        // clicked water.
        ItemStack stack = player.getItemInHand(hand);
        if (!(level instanceof ServerLevel sl)) return InteractionResultHolder.pass(stack);
        Mob mob = getType().create(sl);
        Vec3 at = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(2));
        mob.moveTo(at.x, at.y, at.z, player.getYRot() + 180, 0);
        mob.finalizeSpawn(sl, sl.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.SPAWN_EGG, null);
        sl.addFreshEntity(mob);
        if (!player.isCreative()) stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }
}
