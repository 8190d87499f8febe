/*
 * Registers entity renderers on the mod event bus. Recruits get the plain player-model renderer,
 * and guides get the switching GuideRenderer.
 */
package com.selterel.progression.client;

import com.selterel.progression.Prog;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Dist.CLIENT keeps these renderer registrations to the client side.
 */
@EventBusSubscriber(modid = "tensura_classes", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ProgClient {
    private ProgClient() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(Prog.RECRUIT, ctx -> new NpcRenderer<>(ctx));
        e.registerEntityRenderer(Prog.GUIDE, GuideRenderer::new);
    }
}
