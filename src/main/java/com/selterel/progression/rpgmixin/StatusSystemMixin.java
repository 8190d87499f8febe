/*
 * Both redirects inside StatusSystem.update depend on AttributeTable's replace_rpg_level_points.
 * When it is on, the points that update would add are dropped and the chat messages announcing
 * them are swallowed; when it is off, both calls pass straight through.
 */
package com.selterel.progression.rpgmixin;

import com.japaeditor.tensuraevolution.core.StatusData;
import com.japaeditor.tensuraevolution.core.StatusSystem;
import com.selterel.progression.rpg.AttributeTable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = StatusSystem.class, remap = false)
public abstract class StatusSystemMixin {

    /**
     * Without an ordinal, this redirect applies to every addPoints call inside update.
     */
    @Redirect(method = "update", remap = false,
            at = @At(value = "INVOKE",
                    target = "Lcom/japaeditor/tensuraevolution/core/StatusData;addPoints(Lnet/minecraft/world/entity/player/Player;J)V",
                    remap = false))
    private static void selteRel$noEpPoints(Player player, long amount) {
        if (!AttributeTable.get().replace_rpg_level_points) {
            StatusData.addPoints(player, amount);
        }
    }

    /**
     * Only matching messages are dropped; every other system message sent by update is still
     * delivered.
     */
    @Redirect(method = "update", remap = false,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerPlayer;sendSystemMessage(Lnet/minecraft/network/chat/Component;)V"))
    private static void selteRel$noEpPointMessage(ServerPlayer player, Component message) {
        if (AttributeTable.get().replace_rpg_level_points) {
            String text = message.getString();
            // Matching is by text, so "[Status] +3" is dropped, while an announcement whose
            // wording changes would get through.
            if (text.startsWith("[Status] +") || text.contains("pontos de atributo")
                    || text.contains("attribute points")) {
                return;
            }
        }
        player.sendSystemMessage(message);
    }
}
