// Stand-in for Epic Fight's MathUtils: multiplies a pose stack by a matrix.
package yesman.epicfight.api.utils.math;

import com.mojang.blaze3d.vertex.PoseStack;

public final class MathUtils {
    public static void mulStack(PoseStack poseStack, OpenMatrix4f mat) { poseStack.mulPose(mat); }
}
