// Stand-in for GeckoLib's AnimationProcessor: the bones of the active model, by name.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.cache.object.GeoBone;

public class AnimationProcessor {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public void registerGeoBone(GeoBone bone) { bones.put(bone.getName(), bone); }

    public GeoBone getBone(String name) { return bones.get(name); }
}
