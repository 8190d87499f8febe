// Stand-in for Minecraft's EntityRendererProvider: makes an entity renderer from the renderer context.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private static final Set<ModelLayerLocation> HUMANOID_LAYERS =
                Set.of(ModelLayers.PLAYER, ModelLayers.PLAYER_SLIM, ModelLayers.PLAYER_INNER_ARMOR, ModelLayers.PLAYER_OUTER_ARMOR);
        private final ModelManager modelManager;

        public Context(ModelManager modelManager) { this.modelManager = modelManager; }

        public ModelManager getModelManager() { return modelManager; }

        // The part tree of a known layer; the layers here are humanoid (head, hat, body, arms, legs).
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            // Only the four player layers bake here, each into the same seven empty parts;
            // Minecraft bakes any registered layer from its definition.
            if (!HUMANOID_LAYERS.contains(layer)) throw new IllegalArgumentException("No model for layer " + layer);
            Map<String, ModelPart> parts = new HashMap<>();
            for (String name : new String[] {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"})
                parts.put(name, new ModelPart(Map.of()));
            return new ModelPart(parts);
        }
    }
}
