/*
 * Renders the guide entity with GeckoLib, taking its model, texture, animation and scale from the
 * entity's looks string array. render reads the scale from looks[7] and hands off to GeckoLib. The
 * nested Model maps looks[2], looks[3] and looks[4] to resource locations, and each frame turns
 * the head bone to the entity's head angles. GuideRenderer sends a guide here only after both the
 * model and texture resources are found to exist.
 */
package com.selterel.progression.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selterel.progression.guide.GuideEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GuideGeoRenderer extends GeoEntityRenderer<GuideEntity> {
    public GuideGeoRenderer(EntityRendererProvider.Context ctx) {
        // A single Model instance serves every guide this renderer draws, so each lookup reads
        // from the entity passed into that call.
        super(ctx, new Model());
    }

    @Override
    public void render(GuideEntity guide, float yaw, float pt, PoseStack ps,
                       MultiBufferSource buf, int light) {
        String[] lk = guide.looks();
        float s = 1f;
        try { s = lk == null ? 1f : Float.parseFloat(lk[7]); } catch (NumberFormatException ignored) {}
        // The scale is set on every call so that one guide's scale does not carry over to the next
        // guide drawn by this shared renderer. For example, "1.5" gives 1.5 and "abc" leaves it at
        // 1.
        this.withScale(s); // scale comes from looks[7], 1 when missing or unparsable
        super.render(guide, yaw, pt, ps, buf, light);
    }

    static final class Model extends GeoModel<GuideEntity> {
        private static final ResourceLocation NONE = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

        /**
         * A null array or an empty slot gives NONE. Nothing here checks that the resource exists;
         * for the model and texture, GuideRenderer.useGeo does that check.
         */
        private static ResourceLocation at(GuideEntity g, int i) {
            String[] lk = g.looks();
            return lk != null && !lk[i].isEmpty() ? ResourceLocation.parse(lk[i]) : NONE;
        }

        @Override public ResourceLocation getModelResource(GuideEntity g) { return at(g, 2); }
        @Override public ResourceLocation getTextureResource(GuideEntity g) { return at(g, 3); }

        @Override public ResourceLocation getAnimationResource(GuideEntity g) {
            String[] lk = g.looks();
            // If looks[4] is empty or names no existing resource, the model location is used in
            // its place.
            if (lk == null || lk[4].isEmpty() || !GuideRenderer.exists(lk[4])) return at(g, 2);
            return ResourceLocation.parse(lk[4]);
        }

        // turn the "Head" (or "head") bone to the entity's head pitch/yaw
        @Override public void setCustomAnimations(GuideEntity g, long instance, AnimationState<GuideEntity> as) {
            GeoBone head = this.getAnimationProcessor().getBone("Head");
            if (head == null) head = this.getAnimationProcessor().getBone("head");
            EntityModelData data = as.getData(DataTickets.ENTITY_MODEL_DATA);
            if (head != null && data != null) {
                // Engine head angles are in degrees and bone rotations in radians, so a 90° pitch
                // becomes about 1.571.
                head.setRotX(data.headPitch() * Mth.DEG_TO_RAD);
                head.setRotY(data.netHeadYaw() * Mth.DEG_TO_RAD);
            }
        }
    }
}
