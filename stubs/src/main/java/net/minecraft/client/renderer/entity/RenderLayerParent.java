// Stand-in for Minecraft's RenderLayerParent: a renderer that render layers draw on (its model and texture).
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public interface RenderLayerParent<T extends Entity, M> {
    M getModel();

    ResourceLocation getTextureLocation(T entity);
}
