// Stand-in for Ice and Fire's DragonBaseEntity: a dragon whose stage (1-5) follows its age in days.
package com.iafenvoy.iceandfire.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class DragonBaseEntity extends Mob {
    private int ageInDays;

    public DragonBaseEntity(EntityType<? extends DragonBaseEntity> type, Level level) { super(type, level); }

    public void setAgeInDays(int days) { ageInDays = days; }

    /**
     * An age of -25 days or less gives stage 0 or below here, while Ice and Fire gives stage 1 for
     * every age under 25.
     */
    public int getDragonStage() { return Math.min(5, 1 + ageInDays / 25); }
}
