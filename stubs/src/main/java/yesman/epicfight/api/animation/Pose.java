// Stand-in for Epic Fight's Pose: a local transform per joint (no animation keyframes here, so every joint is at rest).
package yesman.epicfight.api.animation;

import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Pose {
    public OpenMatrix4f get(String joint) { return new OpenMatrix4f(); }
}
