// Stand-in for GeckoLib's GeoModel: names an animatable's model, texture and animation files; each frame runs its controllers, then custom bone animation.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor processor = new AnimationProcessor();
    private ResourceLocation loadedModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public AnimationProcessor getAnimationProcessor() { return processor; }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {}

    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        loadBones(getModelResource(animatable));
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) controller.process(animationState);
        setCustomAnimations(animatable, instanceId, animationState);
    }

    // The bones named in the .geo.json model ("minecraft:geometry"[0].bones[].name), read once per model.
    private void loadBones(ResourceLocation model) {
        if (model.equals(loadedModel)) return;
        loadedModel = model;
        // Only bone names are read here, and GeckoLib instead bakes whole models with pivots and
        // cubes at resource reload. Bone rotations set in this stub therefore move nothing drawn.
        Minecraft.getInstance().getResourceManager().getResource(model).ifPresent(res -> {
            try (var r = new InputStreamReader(res.open(), StandardCharsets.UTF_8)) {
                for (JsonElement geo : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("minecraft:geometry"))
                    for (JsonElement bone : geo.getAsJsonObject().getAsJsonArray("bones"))
                        processor.registerGeoBone(new GeoBone(bone.getAsJsonObject().get("name").getAsString()));
            } catch (Exception e) {
                throw new IllegalStateException("Bad GeckoLib model " + model, e);
            }
        });
    }
}
