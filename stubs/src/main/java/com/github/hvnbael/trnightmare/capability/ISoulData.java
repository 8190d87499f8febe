// Stand-in for Nightmare's ISoulData: a player's soul type (none until assigned) and bonus soul types, by UUID.
package com.github.hvnbael.trnightmare.capability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;

public class ISoulData {
    private static final Map<UUID, ISoulData> DATA = new HashMap<>();
    public SoulType soulType;
    private final List<SoulType> bonusSoulTypes = new ArrayList<>();

    public static synchronized ISoulData get(Player player) { return DATA.computeIfAbsent(player.getUUID(), u -> new ISoulData()); }

    public static SoulType getSoulType(Player player) { return get(player).soulType; }

    public List<SoulType> getBonusSoulTypes() { return bonusSoulTypes; }
}
