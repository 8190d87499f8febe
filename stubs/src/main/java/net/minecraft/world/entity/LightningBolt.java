// Stand-in for Minecraft's LightningBolt: strikes once, hurting living entities close by, then goes away.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    /**
     * The cause is ignored; Minecraft records the causing player.
     */
    public void setCause(ServerPlayer cause) {}

    @Override
    public void tick() {
        super.tick();
        if (tickCount == 1 && !level().isClientSide)
            for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3)))
                e.hurt(damageSources().lightningBolt(), 5);
        if (tickCount >= 2) discard();
    }
}
