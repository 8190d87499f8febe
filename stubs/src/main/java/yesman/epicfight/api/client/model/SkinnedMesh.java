// Stand-in for Epic Fight's SkinnedMesh: a mesh skinned to an armature (drawing shows nothing here).
package yesman.epicfight.api.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class SkinnedMesh {
    public void draw(PoseStack poseStack, MultiBufferSource buffers, RenderType type, int light, float r, float g, float b, float a,
                     int overlay, Armature armature, OpenMatrix4f[] poses) {}
}
