// Stand-in for Nightmare's SoulCapabilityProvider: rolls a player's soul type (any but EMPTY) and keeps it.
package com.github.hvnbael.trnightmare.util;

import com.github.hvnbael.trnightmare.capability.ISoulData;
import com.github.hvnbael.trnightmare.capability.SoulType;
import net.minecraft.server.level.ServerPlayer;

public class SoulCapabilityProvider {
    public static void rollAndApplySoulType(ServerPlayer player) {
        SoulType[] types = SoulType.values();
        ISoulData.get(player).soulType = types[1 + player.getRandom().nextInt(types.length - 1)];
    }
}
