// Stand-in for Epic Fight's Armature: joints by name and the skinning matrix of each joint under the last pose set.
package yesman.epicfight.api.model;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Armature {
    private final Joint[] joints;
    private final OpenMatrix4f[] poseMatrices;

    public Armature(Joint... joints) {
        this.joints = joints;
        this.poseMatrices = new OpenMatrix4f[joints.length];
        setPose(new Pose());
    }

    public Joint searchJointByName(String name) {
        for (Joint j : joints) if (j.getName().equals(name)) return j;
        return null;
    }

    /** Each joint turns by its pose transform about its bound position: bind * local * toOrigin. */
    public void setPose(Pose pose) {
        for (Joint j : joints) {
            OpenMatrix4f m = new OpenMatrix4f(j.getToOrigin());
            m.invert().mul(pose.get(j.getName())).mul(j.getToOrigin());
            poseMatrices[j.getId()] = m;
        }
    }

    public OpenMatrix4f[] getPoseMatrices() { return poseMatrices; }
}
