// Stand-in for Minecraft's LivingEntityRenderer: holds its model; overlay coords from hurt/death state.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M> extends EntityRenderer<T> {
    protected M model;

    protected LivingEntityRenderer(M model) { this.model = model; }

    public M getModel() { return model; }

    public static int getOverlayCoords(LivingEntity entity, float whiteOverlay) {
        return (int) (whiteOverlay * 15) | (entity.hurtTime > 0 || entity.deathTime > 0 ? 3 : 10) << 16;
    }
}
