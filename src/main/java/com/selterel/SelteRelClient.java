/*
 * Serves as the client-only entry point for the same mod id. It registers key bindings, subscribes
 * client event, morph rendering and pose classes, and fills two static hooks that common code
 * (ClientAccess and MorphLogic) uses to reach client-side data.
 */
package com.selterel;

import com.selterel.client.ClientEvents;
import com.selterel.client.ClientHooks;
import com.selterel.client.anim.Poses;
import com.selterel.client.morph.MorphRenderer;
import com.selterel.logic.ClientAccess;
import com.selterel.morph.MorphLogic;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = SelteRel.MODID, dist = Dist.CLIENT)
public class SelteRelClient {
    public SelteRelClient(IEventBus modEventBus) {
        modEventBus.addListener(ClientEvents::registerKeys);
        NeoForge.EVENT_BUS.register(ClientEvents.class);
        NeoForge.EVENT_BUS.register(MorphRenderer.class);
        NeoForge.EVENT_BUS.register(Poses.class);
        ClientAccess.CLIENT = () -> ClientHooks.DATA;
        // Looks up a player's morph form in ClientHooks by entity id.
        MorphLogic.CLIENT_FORM = player -> ClientHooks.formOf(player.getId());
    }
}
