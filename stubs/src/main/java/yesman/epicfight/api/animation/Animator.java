// Stand-in for Epic Fight's Animator: the animation a patch plays and its current pose (no keyframes here, so the bind pose).
package yesman.epicfight.api.animation;

public class Animator {
    private AnimationManager.AnimationAccessor playing;

    /**
     * Modifier ignored here, unlike Epic Fight.
     */
    public void playAnimation(AnimationManager.AnimationAccessor animation, float transitionTimeModifier) { playing = animation; }

    public AnimationManager.AnimationAccessor getPlayingAnimation() { return playing; }

    public Pose getPose(float partialTick) { return new Pose(); }
}
