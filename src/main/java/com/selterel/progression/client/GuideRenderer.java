/*
 * Chooses, for each entity on each frame, between the GeckoLib renderer and the player-model
 * renderer, both built once in the constructor. A static map caches whether resources exist, keyed
 * by location string, and GuideGeoRenderer and NpcRenderer share it.
 */
package com.selterel.progression.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selterel.progression.guide.GuideEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

// Guide NPC: GeckoLib model when its model and texture resources (looks[2], looks[3]) exist,
// otherwise the player-style NPC renderer.
public class GuideRenderer extends EntityRenderer<GuideEntity> {
    private final NpcRenderer<GuideEntity> player;
    private final GuideGeoRenderer geo;
    /**
     * Nothing here clears it, so each answer, false included, stays for as long as the class is
     * loaded.
     */
    private static final Map<String, Boolean> EXISTS = new HashMap<>();

    public GuideRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.player = new NpcRenderer<>(ctx);
        this.geo = new GuideGeoRenderer(ctx);
    }

    static boolean exists(String rl) {
        // Null and empty strings return false before reaching the map and are never cached. An
        // unparsable location or any lookup error is cached as false.
        return rl != null && !rl.isEmpty() && EXISTS.computeIfAbsent(rl, p -> {
            try { return Minecraft.getInstance().getResourceManager().getResource(ResourceLocation.parse(p)).isPresent(); }
            catch (Exception e) { return Boolean.FALSE; }
        });
    }

    static boolean useGeo(GuideEntity g) {
        String[] lk = g.looks();
        return lk != null && exists(lk[2]) && exists(lk[3]);
    }

    @Override public void render(GuideEntity g, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        if (useGeo(g)) this.geo.render(g, yaw, pt, ps, buf, light);
        else this.player.render(g, yaw, pt, ps, buf, light);
    }
    /**
     * Uses the same useGeo test as render, so the reported texture always belongs to the renderer
     * that actually draws the entity.
     */
    @Override public ResourceLocation getTextureLocation(GuideEntity g) {
        return useGeo(g) ? this.geo.getTextureLocation(g) : this.player.getTextureLocation(g);
    }
}
