// Stand-in for Tensura Evolution's start-up: each server player's status level checked every second, the status sent on login, and the client's status receiver.
package com.japaeditor.tensuraevolution;

import com.japaeditor.tensuraevolution.core.StatusSystem;
import com.japaeditor.tensuraevolution.network.StatusNetwork;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class TensuraEvolution {
    private TensuraEvolution() {}

    public static void init() {
        StatusNetwork.register();
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, e -> {
            if (e.getEntity() instanceof ServerPlayer sp && sp.tickCount % 20 == 0) StatusSystem.update(sp);
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer sp) StatusNetwork.sync(sp, 0, "");
        });
    }
}
