// Stand-in for NeoForge's RenderLivingEvent: posted around a living entity's rendering.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderLivingEvent<T extends LivingEntity, M> extends Event {
    /**
     * This stub holds only the entity, unlike NeoForge's event, which also carries the renderer,
     * partial tick, pose stack, buffer source and packed light.
     */
    private final LivingEntity entity;

    protected RenderLivingEvent(LivingEntity entity) { this.entity = entity; }

    public LivingEntity getEntity() { return entity; }

    public static class Pre<T extends LivingEntity, M> extends RenderLivingEvent<T, M> implements ICancellableEvent {
        public Pre(LivingEntity entity) { super(entity); }
    }
}
