package com.selterel.progression.shop;

import com.selterel.SelteRel;
import com.selterel.progression.rpg.AttributeTable;
import com.selterel.progression.rpg.Rpg;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/** Load the shop configs and apply the soul-shop acquisition mode to the RPG System once the server is up. */
@EventBusSubscriber(modid = "tensura_classes")
public final class ShopEvents {
    private ShopEvents() {}

    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        // Both configs load before the RPG check, so they are read even without the RPG System.
        // applyNativeAcquisition reads SoulShop.rules().
        SoulShop.load();
        AttributeTable.load();
        if (!Rpg.loaded()) return;
        try {
            ShopImpl.applyNativeAcquisition();
        } catch (Throwable error) {
            SelteRel.LOGGER.warn("[Tensura Classes] Could not change the RPG System's shop-only setting: {}", error.toString());
        }
    }
}
