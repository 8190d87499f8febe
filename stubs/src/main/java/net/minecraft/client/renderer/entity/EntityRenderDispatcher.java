// Stand-in for Minecraft's EntityRenderDispatcher: the renderer registered for an entity's type (made on first use), else one that draws nothing.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final EntityRenderer<Entity> renderer = new EntityRenderer<>() {};
    private Map<EntityType<?>, EntityRenderer<?>> renderers;

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Built on first lookup here; Minecraft builds them on resource reload.
        if (renderers == null) renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(new ModelManager()));
        EntityRenderer<?> r = renderers.get(entity.getType());
        return r != null ? (EntityRenderer<? super T>) r : renderer;
    }
}
