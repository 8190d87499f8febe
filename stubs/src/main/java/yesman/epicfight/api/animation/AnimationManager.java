// Stand-in for Epic Fight's AnimationManager: the registered animations (the skill techniques), looked up by key.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class AnimationManager {
    private static final Map<ResourceLocation, AnimationAccessor> ANIMATIONS = new HashMap<>();

    static {
        // Only these twelve exist here, so any other key gives null; Epic Fight registers many
        // more.
        for (String path : new String[]{"wrathful_lighting", "tsunami", "heartpiercer", "greatsword_slam", "sharp_stab", "rushing_tempo1",
                "battojutsu", "eviscerate_first", "the_guillotine", "relentless_combo", "sweeping_edge", "dancing_edge"}) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("epicfight", "biped/skill/" + path);
            ANIMATIONS.put(id, new AnimationAccessor(id));
        }
    }

    public static AnimationAccessor byKey(String key) { return ANIMATIONS.get(ResourceLocation.parse(key)); }

    public record AnimationAccessor(ResourceLocation registryName) {}
}
