// Stand-in for Spec's codex networking: applies and syncs unlocks; the stand-in world has no separate client copy to update.
package com.specs.irons_spellbooks.unlock;

import net.minecraft.server.level.ServerPlayer;

public final class UnlockNetworking {
    private UnlockNetworking() {}

    public static void applyAccessAndSync(ServerPlayer player) {}
}
