// Stand-in for GeckoLib's RawAnimation: a chain of named animation stages, each played once or looped.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    /**
     * Only looping stages can be added here; GeckoLib also offers play-once and hold stages.
     */
    public RawAnimation thenLoop(String animationName) {
        animationList.add(new Stage(animationName, true));
        return this;
    }

    public List<Stage> getAnimationStages() { return animationList; }

    @Override public boolean equals(Object o) { return o instanceof RawAnimation r && r.animationList.equals(animationList); }

    @Override public int hashCode() { return animationList.hashCode(); }

    @Override public String toString() { return "RawAnimation" + animationList; }

    public record Stage(String animationName, boolean loop) {}
}
