// Stand-in for NeoForge's LivingEvent: base of events about a living entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class LivingEvent extends EntityEvent {
    private final LivingEntity entity;

    protected LivingEvent(LivingEntity entity) { super(entity); this.entity = entity; }

    @Override
    public LivingEntity getEntity() { return entity; }
}
