package com.selterel.client.anim;

import java.util.EnumMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The output of one animation step, consumed by the body-piece models.
 *
 * <p>Rotations are quaternions built from z-y-x Euler angles.
 *
 * <p>A role missing from {@link #rot} contributes nothing.
 */
public final class BodyPose {

    /** Rotation per role. */
    public final Map<Role, Quaternionf> rot = new EnumMap<>(Role.class);

    /** Root transform. */
    public Matrix4f root;
    /** Root translation, added to the model root. */
    public final Vector3f rootOffset = new Vector3f();
    /** True while a clip drives the limbs. */
    public boolean limbs;
    /** True while the head look is driven by the pose. */
    public boolean headLook;

    /** The rotation for a role, or null when none is set. */
    public Quaternionf get(Role role) {
        return rot.get(role);
    }

    /**
     * Slerps the rotations of every non-root role the clip touches toward identity by
     * {@code amount * 0.75}, so identity is never fully reached.
     */
    public void fade(Clip clip, float amount) {
        // A null clip or a non-positive amount leaves the pose unchanged.
        if (clip == null || amount <= 0f) return;
        Quaternionf rest = new Quaternionf();
        for (Map.Entry<Role, Quaternionf> entry : rot.entrySet()) {
            // The root is never faded, and roles the clip has no track for keep their full
            // rotation.
            if (entry.getKey() == Role.ROOT || !clip.touches(entry.getKey())) continue;
            // Rotations are changed in place. With amount 1 the blend factor is 0.75, so a quarter
            // of each rotation remains.
            entry.getValue().slerp(rest, amount * 0.75f);
        }
    }
}
