package com.selterel.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.events.engine.RenderEngine;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * The Epic Fight bridge. Every use sits behind {@code Compat.epicFight()}: {@link Poses} checks the
 * flag first and only then touches this class.
 */
final class EpicFightPose {

    private EpicFightPose() {
    }

    // ── the rig: our eleven roles, named as they are in the Epic Fight biped ──────────

    /** Joint names, in the same order as the role they fill. */
    private static final String[] JOINTS = {
            "Root", "Chest", "Head",
            "Arm_R", "Arm_L", "Hand_R", "Hand_L",
            "Thigh_R", "Thigh_L", "Leg_R", "Leg_L"
    };

    /**
     * Parallel to JOINTS: index i here is the role filled by joint i there. Rig reads indices 0,
     * 2, 3 and 4 as Root, Head, Arm_R and Arm_L, so the first five entries must keep their places.
     */
    private static final Role[] ROLES = {
            Role.ROOT, Role.BODY, Role.HEAD,
            Role.ARM_R, Role.ARM_L, Role.FORE_R, Role.FORE_L,
            Role.LEG_R, Role.LEG_L, Role.SHIN_R, Role.SHIN_L
    };

    /** A half turn about Z, applied on both sides of the basis change of every captured rotation. */
    private static final Matrix3f FLIP = new Matrix3f().scaling(-1f, -1f, 1f);

    // ── the rig: per armature, bound joint positions and an orthonormal facing frame ─────

    private static final Map<Armature, Rig> RIGS = new WeakHashMap<>();

    /**
     * Built once per armature. It stays invalid, and every caller returns false, when Root, Head
     * or either arm is missing or the frame degenerates.
     */
    private static final class Rig {
        final int[] ids = new int[JOINTS.length];         // joint id per role, -1 if absent
        final Vector3f[] bind = new Vector3f[JOINTS.length]; // bound joint position, model space
        /** model space -> body frame (rows: side, up, and their cross product). */
        Matrix3f basis, basisT, flipBasis, basisTFlip;
        boolean valid;

        Rig(Armature arm) {
            for (int i = 0; i < JOINTS.length; i++) {
                Joint j = arm.searchJointByName(JOINTS[i]);
                if (j == null || j.getId() < 0) {
                    ids[i] = -1;
                    continue;
                }
                ids[i] = j.getId();
                // The bound position is the translation of the inverse of the joint's toOrigin transform.
                bind[i] = OpenMatrix4f.exportToMojangMatrix(j.getToOrigin(), new Matrix4f()).invert().getTranslation(new Vector3f());
            }
            // The body frame needs root, head and both arms; without any of them there is no frame
            // to build.
            if (ids[0] < 0 || ids[2] < 0 || ids[3] < 0 || ids[4] < 0) return;
            Vector3f up = new Vector3f(bind[2]).sub(bind[0]);      // root -> head
            Vector3f side = new Vector3f(bind[3]).sub(bind[4]);    // left -> right
            // Coincident joints would give a zero-length axis, and normalizing it would produce
            // NaN.
            if (up.lengthSquared() < 1e-6f || side.lengthSquared() < 1e-6f) return;
            up.normalize();
            // Removes the part of side that lies along up, so the frame stays orthonormal even
            // when the shoulders are not level. Example: up (0,1,0) and side (1,0.2,0) give side
            // (1,0,0).
            side.sub(new Vector3f(up).mul(side.dot(up))).normalize();
            // side × up: with side +X and up +Y, forward is +Z.
            Vector3f fwd = new Vector3f(side).cross(up);
            basis = new Matrix3f().setRow(0, side).setRow(1, up).setRow(2, fwd);
            // The basis is orthonormal, so its transpose is its inverse.
            basisT = basis.transpose(new Matrix3f());
            flipBasis = new Matrix3f(FLIP).mul(basis);
            basisTFlip = new Matrix3f(basisT).mul(FLIP);
            valid = true;
        }
    }

    /** The entity's patch, or null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static LivingEntityPatch<?> patch(LivingEntity e) {
        return (LivingEntityPatch) EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
    }

    private static Rig rig(Armature arm) {
        // Invalid rigs are cached too, so a bad armature is not searched again. Weak keys let an
        // armature be collected along with its rig.
        return RIGS.computeIfAbsent(arm, Rig::new);
    }

    private static PatchedLivingEntityRenderer renderer(LivingEntity e) {
        try {
            Object r = RenderEngine.getInstance().getEntityRenderer(e);
            return r instanceof PatchedLivingEntityRenderer plr ? plr : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Poses the armature through the entity's patched renderer when there is one, otherwise from the
     * animator directly. {@code fromRenderer[0]} is set when the renderer posed it. False when no
     * pose is available.
     */
    private static boolean poseArmature(LivingEntity e, LivingEntityPatch<?> patch, Armature arm,
                                        float pt, boolean[] fromRenderer) {
        PatchedLivingEntityRenderer plr = renderer(e);
        if (plr != null) {
            plr.setArmaturePose(patch, arm, pt);
            fromRenderer[0] = true;
            return true;
        }
        if (patch.getAnimator() == null) return false;
        Pose pose = patch.getAnimator().getPose(pt);
        if (pose == null) return false;
        arm.setPose(pose);
        return true;
    }

    /** The model transform as Epic Fight's renderer composes it, or a yaw-flipped model matrix without one. */
    private static Matrix4f modelTransform(LivingEntity e, LivingEntityPatch<?> patch, Armature arm,
                                           float pt) {
        PoseStack poseStack = new PoseStack();
        PatchedLivingEntityRenderer plr = renderer(e);
        if (plr != null) {
            plr.mulPoseStack(poseStack, arm, e, patch, pt);
        } else {
            // Without a patched renderer, turn 180° about Y, then apply the patch's own model
            // matrix.
            poseStack.mulPose(Axis.YP.rotationDegrees(180f));
            MathUtils.mulStack(poseStack, patch.getModelMatrix(pt));
        }
        return new Matrix4f(poseStack.last().pose());
    }

    /** Whether Epic Fight draws this entity itself. */
    static boolean drawsEntity(LivingEntity e) {
        LivingEntityPatch<?> patch = patch(e);
        return patch != null && RenderEngine.getInstance().hasRendererFor(e) && patch.overrideRender();
    }

    /**
     * Captures every resolved role rotation, the root offset and the model transform into the
     * snapshot. Returns false when the animation is not ready, leaving the snapshot untouched.
     */
    static boolean capture(LivingEntity e, float pt, BodyPose snapshot) {
        LivingEntityPatch<?> patch = patch(e);
        if (patch == null || !RenderEngine.getInstance().hasRendererFor(e) || !patch.overrideRender()) {
            return false;
        }
        Armature arm = patch.getArmature();
        if (arm == null) return false;
        Rig rig = rig(arm);
        if (!rig.valid) return false;

        boolean[] fromRenderer = {false};
        if (!poseArmature(e, patch, arm, pt, fromRenderer)) return false;

        OpenMatrix4f[] poses = arm.getPoseMatrices();
        Matrix4f mat = new Matrix4f();
        Matrix3f delta = new Matrix3f();
        for (int i = 0; i < JOINTS.length; i++) {
            int id = rig.ids[i];
            // Roles whose joint is absent or out of range are skipped, and the snapshot keeps
            // whatever it already held for them.
            if (id < 0 || id >= poses.length || poses[id] == null) continue;
            OpenMatrix4f.exportToMojangMatrix(poses[id], mat);
            mat.get3x3(delta);
            // The joint rotation, carried into the body frame.
            Matrix3f fixed = new Matrix3f(rig.flipBasis).mul(delta).mul(rig.basisTFlip);
            snapshot.rot.put(ROLES[i], fixed.getNormalizedRotation(new Quaternionf()));
            if (i == 0) {
                // Root motion: how far the root joint's bound position moves under the pose, in body space.
                Vector3f root = new Vector3f(rig.bind[0]);
                mat.transformPosition(root);
                root.sub(rig.bind[0]);
                rig.basis.transform(root);
                snapshot.rootOffset.set(root);
            }
        }

        // The model's own transform with its scale stripped, expressed in the body frame.
        Matrix4f root = modelTransform(e, patch, arm, pt);
        Vector3f scale = root.getScale(new Vector3f());
        // Only the x scale is divided out, so the scale is taken as uniform. Scale 0.9375 is
        // multiplied by about 1.0667; a scale of 1e-4 or less is left alone.
        root.scale(1f / (scale.x > 1e-4f ? scale.x : 1f));
        // Right-multiplying by Bᵀ maps body-frame vectors into model space before the model
        // transform applies.
        root.mul(new Matrix4f().set(rig.basisT));
        snapshot.root = root;

        snapshot.limbs = true;      // Epic Fight poses the legs
        // The head is only reported as looking when the renderer posed the armature.
        snapshot.headLook = fromRenderer[0];
        return true;
    }

    /**
     * Moves the pose stack to a joint's frame in model space, scale excluded, ready for an item or
     * an overlay model to be drawn there. False when the role has no joint or no pose is available.
     */
    static boolean jointFrame(LivingEntity e, float pt, Role role, PoseStack poseStack) {
        LivingEntityPatch<?> patch = patch(e);
        if (patch == null || patch.getArmature() == null) return false;
        Armature arm = patch.getArmature();
        Rig rig = rig(arm);
        if (!rig.valid) return false;
        int slot = -1;
        // Each role appears once in ROLES, so at most one slot matches.
        for (int i = 0; i < ROLES.length; i++) if (ROLES[i] == role) slot = i;
        if (slot < 0 || rig.ids[slot] < 0) return false;
        if (!poseArmature(e, patch, arm, pt, new boolean[1])) return false;

        OpenMatrix4f[] poses = arm.getPoseMatrices();
        if (rig.ids[slot] >= poses.length) return false;
        Matrix4f joint = OpenMatrix4f.exportToMojangMatrix(poses[rig.ids[slot]], new Matrix4f());

        // model space, then the posed joint position, then the joint axes in the body frame.
        poseStack.mulPose(modelTransform(e, patch, arm, pt));
        Vector3f at = joint.transformPosition(new Vector3f(rig.bind[slot]));
        poseStack.translate(at.x, at.y, at.z);
        Matrix3f axes = joint.get3x3(new Matrix3f());
        // normalize3x3 strips the joint's scale and keeps only its axes.
        poseStack.mulPose(new Matrix4f().set(axes.mul(rig.basisT)).normalize3x3());
        return true;
    }

    /**
     * Draws Epic Fight's chestplate and leggings meshes, and the helmet when asked, skinned to the
     * posed armature. False when there is no armature or no pose.
     */
    static boolean drawShell(LivingEntity e, float pt, PoseStack poseStack, MultiBufferSource buffers,
                             RenderType type, int light, int overlay,
                             float r, float g, float b, float a, boolean helmet) {
        LivingEntityPatch<?> patch = patch(e);
        if (patch == null || patch.getArmature() == null) return false;
        Armature arm = patch.getArmature();
        if (!poseArmature(e, patch, arm, pt, new boolean[1])) return false;

        // The pop sits in finally, so the caller's stack stays balanced even if a mesh draw
        // throws.
        poseStack.pushPose();
        try {
            poseStack.mulPose(modelTransform(e, patch, arm, pt));
            OpenMatrix4f[] pose = arm.getPoseMatrices();
            Meshes.CHESTPLATE.get().draw(poseStack, buffers, type, light, r, g, b, a, overlay, arm, pose);
            Meshes.LEGGINS.get().draw(poseStack, buffers, type, light, r, g, b, a, overlay, arm, pose);
            if (helmet) {
                Meshes.HELMET.get().draw(poseStack, buffers, type, light, r, g, b, a, overlay, arm, pose);
            }
        } finally {
            poseStack.popPose();
        }
        return true;
    }
}
