package com.selterel.compat;

import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Csak akkor hívott, ha az Epic Fight jelen van — a klasszok csak ekkor töltődnek be. */
final class EpicFightCompat {
    private EpicFightCompat() {}

    /** Visszaadja, hogy a játékos előzőleg Epic Fight módban volt-e. */
    static boolean setVanilla(ServerPlayer player, boolean wantVanilla) {
        ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(player);
        // With no patch, nothing changes and the result is false.
        if (patch == null) return false;
        boolean wasEpicFight = patch.isEpicFightMode();
        if (wantVanilla) {
            // The player is switched to vanilla only if currently in Epic Fight mode.
            if (wasEpicFight) patch.toVanillaMode(true);
        } else {
            // Switching to Epic Fight mode runs even when the player is already in it.
            patch.toEpicFightMode(true);
        }
        return wasEpicFight;
    }
}
