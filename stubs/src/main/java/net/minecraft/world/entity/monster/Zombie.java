// Stand-in for Minecraft's Zombie: a hostile mob (3 attack damage, 2 armor).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Mob implements Enemy {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(3);
        getAttribute(Attributes.ARMOR).setBaseValue(2);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.23);
    }
}
