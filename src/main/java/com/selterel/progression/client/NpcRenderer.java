/*
 * Draws humanoid mobs with the player body and armor layers, switching between wide-arm and
 * slim-arm models. Both models are baked once. The inherited model field is reassigned on each
 * render call before super.render draws with it. getTextureLocation repeats the custom-skin check,
 * so the skin texture and arm shape always come from the same source.
 */
package com.selterel.progression.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selterel.progression.guide.GuideEntity;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.PathfinderMob;

// Player-model renderer; GuideEntity uses its looks[0..1] skin and arm style when the skin exists,
// all else gets the default player skin for its UUID.
public class NpcRenderer<T extends PathfinderMob> extends HumanoidMobRenderer<T, PlayerModel<T>> {
    private final PlayerModel<T> wide, slim;

    public NpcRenderer(EntityRendererProvider.Context ctx) {
        // The last argument is the shadow radius.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        // Keeps a reference to the wide model passed to super so it can be put back after the slim
        // model has been swapped in.
        this.wide = this.model;
        this.slim = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        // Inner and outer player armor layers let equipped armor show on the NPC.
        this.addLayer(new HumanoidArmorLayer(this,
                (HumanoidModel) new HumanoidArmorModel(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                (HumanoidModel) new HumanoidArmorModel(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager()));
    }

    private static String[] custom(PathfinderMob e) {
        if (e instanceof GuideEntity g) {
            String[] lk = g.looks();
            // Looks are returned only when the skin named in looks[0] exists. Non-guides and
            // guides with a missing skin get null and fall back to the default skin.
            if (lk != null && GuideRenderer.exists(lk[0])) return lk;
        }
        return null;
    }

    @Override
    public void render(T entity, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        String[] lk = custom(entity);
        // With a custom skin, looks[1] equal to "1" picks slim and any other value picks wide.
        // Without one, the UUID-derived default skin decides the arm shape.
        this.model = lk != null ? ("1".equals(lk[1]) ? this.slim : this.wide)
                : (DefaultPlayerSkin.get(entity.getUUID()).model() == PlayerSkin.Model.SLIM ? this.slim : this.wide);
        super.render(entity, yaw, pt, ps, buf, light);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        String[] lk = custom(entity);
        return lk != null ? ResourceLocation.parse(lk[0]) : DefaultPlayerSkin.get(entity.getUUID()).texture();
    }
}
