// Stand-in for Epic Fight's PatchedLivingEntityRenderer: poses a patch's armature and applies its model transform.
package yesman.epicfight.client.renderer.patched.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PatchedLivingEntityRenderer {
    public void setArmaturePose(LivingEntityPatch<?> patch, Armature armature, float partialTick) {
        // The stub Animator gives every joint an identity transform, so the armature always stays
        // in bind pose.
        armature.setPose(patch.getAnimator().getPose(partialTick));
    }

    public void mulPoseStack(PoseStack poseStack, Armature armature, LivingEntity entity, LivingEntityPatch<?> patch, float partialTick) {
        poseStack.mulPose(Axis.YP.rotationDegrees(180f));
        MathUtils.mulStack(poseStack, patch.getModelMatrix(partialTick));
    }
}
