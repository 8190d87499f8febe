// Stand-in for Minecraft's Wolf: a tameable mob remembering its owner.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Wolf extends Mob implements OwnableEntity {
    private UUID owner;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(8);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(4);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.3);
        setHealth(getMaxHealth());
    }

    /**
     * Only records the owner in this stub, while Minecraft's tame also marks the wolf tamed and
     * raises its max health.
     */
    public void tame(Player player) { owner = player.getUUID(); }

    @Override public UUID getOwnerUUID() { return owner; }
}
