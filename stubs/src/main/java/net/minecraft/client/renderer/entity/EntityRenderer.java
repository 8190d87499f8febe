// Stand-in for Minecraft's EntityRenderer: rendering draws nothing visible; it notes what it drew in the frame being drawn, and names the texture it would draw with.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class EntityRenderer<T extends Entity> {
    /** What the frame being drawn holds (the game's frame sets it). */
    public static List<String> frame = new ArrayList<>();

    protected float shadowRadius;

    protected EntityRenderer() {}

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    // The missing-texture id unless a renderer names its own.
    public ResourceLocation getTextureLocation(T entity) { return ResourceLocation.withDefaultNamespace("missingno"); }

    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        frame.add(entity.getType() + " at " + entity.getX() + " " + entity.getY() + " " + entity.getZ()
                + (entity instanceof LivingEntity l ? " body " + l.yBodyRot : ""));
    }
}
