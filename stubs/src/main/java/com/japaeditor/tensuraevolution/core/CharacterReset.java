// Stand-in for Tensura Evolution's CharacterReset: a character reset in progress is a flag in the player's persistent data.
package com.japaeditor.tensuraevolution.core;

import net.minecraft.server.level.ServerPlayer;

public final class CharacterReset {
    private CharacterReset() {}

    public static boolean pending(ServerPlayer player) { return player.getPersistentData().getBoolean("tensuraevolution_reset_pending"); }
}
