// Stand-in for Mysticism's storages: each player's element storage (by UUID).
package io.github.Memoires.mysticism.storage;

import io.github.Memoires.mysticism.storage.element.IElement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;

public final class MysticismStorages {
    private static final Map<UUID, IElement> ELEMENTS = new HashMap<>();

    private MysticismStorages() {}

    public static synchronized IElement getElementFrom(Player player) { return ELEMENTS.computeIfAbsent(player.getUUID(), u -> new IElement()); }
}
