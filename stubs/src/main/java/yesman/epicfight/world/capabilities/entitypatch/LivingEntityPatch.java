// Stand-in for Epic Fight's LivingEntityPatch: a living entity's animator, biped armature and model matrix.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class LivingEntityPatch<T extends LivingEntity> {
    /**
     * A fixed eleven-joint biped here, where Epic Fight loads its biped armature from model files.
     */
    private static final String[] JOINTS = {"Root", "Chest", "Head", "Arm_R", "Arm_L", "Hand_R", "Hand_L", "Thigh_R", "Thigh_L", "Leg_R", "Leg_L"};
    private static final float[][] AT = {{0, .75f, 0}, {0, 1.125f, 0}, {0, 1.5f, 0}, {-.375f, 1.375f, 0}, {.375f, 1.375f, 0},
            {-.375f, .875f, 0}, {.375f, .875f, 0}, {-.125f, .75f, 0}, {.125f, .75f, 0}, {-.125f, .375f, 0}, {.125f, .375f, 0}};

    protected final T original;
    private final Animator animator = new Animator();
    private final Armature armature;

    public LivingEntityPatch(T original) {
        this.original = original;
        Joint[] joints = new Joint[JOINTS.length];
        for (int i = 0; i < joints.length; i++) {
            OpenMatrix4f toOrigin = new OpenMatrix4f();
            toOrigin.translation(-AT[i][0], -AT[i][1], -AT[i][2]);
            joints[i] = new Joint(JOINTS[i], i, toOrigin);
        }
        armature = new Armature(joints);
    }

    public Animator getAnimator() { return animator; }

    public Armature getArmature() { return armature; }

    /** The body yaw turn of the model at a partial tick. */
    public OpenMatrix4f getModelMatrix(float partialTick) {
        OpenMatrix4f m = new OpenMatrix4f();
        m.rotationY((float) Math.toRadians(-(original.yBodyRotO + (original.yBodyRot - original.yBodyRotO) * partialTick)));
        return m;
    }

    public boolean overrideRender() { return true; }

    public void playAnimationSynchronized(AnimationManager.AnimationAccessor animation, float transitionTimeModifier) {
        // Only sets the local animator here; Epic Fight also sends the animation to other clients.
        animator.playAnimation(animation, transitionTimeModifier);
    }
}
