// Stand-in for GeckoLib's GeoEntityRenderer: each frame builds the entity's animation state (moving, head turn) and runs its model's animations, then asks the buffer for its texture; draws nothing.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;
    protected float scaleWidth = 1, scaleHeight = 1;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoModel<T> getGeoModel() { return model; }

    public GeoEntityRenderer<T> withScale(float scale) {
        scaleWidth = scaleHeight = scale;
        return this;
    }

    @Override public ResourceLocation getTextureLocation(T animatable) { return model.getTextureResource(animatable); }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        float swing = 0, swingAmount = 0, headYaw = 0, headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        if (entity instanceof LivingEntity living) {
            swingAmount = Math.min(living.walkAnimation.speed(partialTick), 1);
            swing = living.walkAnimation.position(partialTick);
            headYaw = Mth.wrapDegrees(Mth.rotLerp(partialTick, living.yHeadRotO, living.yHeadRot) - Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot));
        }
        AnimationState<T> state = new AnimationState<>(entity, swing, swingAmount, partialTick, swingAmount <= -0.15F || swingAmount >= 0.15F);
        // Sitting and child are always false here; GeckoLib's renderer fills them from the
        // entity's riding and baby state.
        state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(false, false, headYaw, headPitch));
        model.handleAnimations(entity, entity.getId(), state);
        // Only requests the buffer and draws no vertices, where GeckoLib renders the baked model.
        bufferSource.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
    }
}
