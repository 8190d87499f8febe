/*
 * Registers the mod's four payloads on one versioned registrar. There are three server-to-client
 * payloads: class sync, morph state and morph action. There is one client-to-server action
 * payload. Every handler defers its work with enqueueWork, so it runs on the main thread and not
 * on the network thread.
 */
package com.selterel.net;

import com.selterel.client.ClientHooks;
import com.selterel.compat.IronsBridge;
import com.selterel.logic.ClassLogic;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Network {
    private Network() {}

    public static void register(RegisterPayloadHandlersEvent e) {
        // The string "1" is the protocol version for this channel, and peers whose version differs
        // are treated as incompatible. Changing any codec's wire layout calls for a new value
        // here.
        final PayloadRegistrar r = e.registrar("1");
        // server -> client: a player's synced class/level state
        r.playToClient(SyncPayload.TYPE, SyncPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // The dist check keeps the client-only ClientHooks class from being touched when this
            // code runs on a dedicated server.
            if (FMLEnvironment.dist.isClient()) ClientHooks.onSync(p.tag());
        }));
        r.playToClient(MorphPayload.TYPE, MorphPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) ClientHooks.onMorph(p.entityId(), p.form());
        }));
        r.playToClient(MorphActionPayload.TYPE, MorphActionPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) ClientHooks.onMorphAction(p.entityId(), p.clip());
        }));
        // client -> server: player actions
        r.playToServer(ActionPayload.TYPE, ActionPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // The pattern match skips the whole switch if the context has no ServerPlayer, so the
            // action code always gets a non-null server-side player.
            if (ctx.player() instanceof ServerPlayer sp) {
                switch (p.action()) {
                    case "choose_class" -> ClassLogic.chooseClass(sp, p.arg());
                    case "unlock_node" -> ClassLogic.unlockNode(sp, p.arg());
                    case "learn_spell" -> IronsBridge.learn(sp, p.arg());
                    // The level-up check runs before sync, so the state sent back already includes
                    // any level gained.
                    case "sync" -> { ClassLogic.tryLevelUp(sp, ClassLogic.data(sp), false); ClassLogic.sync(sp); }
                    // An unknown action string is ignored without any reply or error.
                    default -> {}
                }
            }
        }));
    }
}
