package com.selterel.client.anim;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

import org.joml.Quaternionf;

/**
 * Snapshots a {@link HumanoidModel}'s current {@code xRot/yRot/zRot} into a
 * {@link BodyPose}.
 */
public final class VanillaPose {
    private VanillaPose() {}

    /**
     * Every role gets a rotation, and limbs is set, so the rig's animate call is told this pose
     * drives the limbs.
     */
    public static BodyPose capture(HumanoidModel<?> model) {
        BodyPose pose = new BodyPose();
        pose.rot.put(Role.BODY, q(model.body));
        pose.rot.put(Role.ARM_R, q(model.rightArm));
        pose.rot.put(Role.ARM_L, q(model.leftArm));
        pose.rot.put(Role.LEG_R, q(model.rightLeg));
        pose.rot.put(Role.LEG_L, q(model.leftLeg));
        // forearms follow the arms, shins follow the legs (vanilla humanoid models have no joints
        // below the elbow/knee to rotate independently)
        pose.rot.put(Role.FORE_R, q(model.rightArm));
        pose.rot.put(Role.FORE_L, q(model.leftArm));
        pose.rot.put(Role.SHIN_R, q(model.rightLeg));
        pose.rot.put(Role.SHIN_L, q(model.leftLeg));
        pose.limbs = true;
        return pose;
    }

    /**
     * The three angles go in as the part's radians; as a product Z·Y·X, a vector is turned about X
     * first, then Y, then Z.
     */
    private static Quaternionf q(ModelPart part) {
        // ZYX order
        return new Quaternionf().rotationZYX(part.zRot, part.yRot, part.xRot);
    }
}
