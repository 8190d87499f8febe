// Stand-in for Minecraft's ModelLayers: the model layers the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Only four of Minecraft's model layers exist here.
 */
public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = layer("player", "main");
    public static final ModelLayerLocation PLAYER_SLIM = layer("player_slim", "main");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = layer("player", "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = layer("player", "outer_armor");

    private ModelLayers() {}

    private static ModelLayerLocation layer(String model, String layer) { return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), layer); }
}
