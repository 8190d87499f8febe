// Stand-in for Mysticism's storages: each player's element and soul energy (by UUID); soul energy starts full.
package io.github.Memoires.mysticism.storage;

import io.github.Memoires.mysticism.registry.attributes.MysticismAttributes;
import io.github.Memoires.mysticism.storage.element.IElement;
import io.github.Memoires.mysticism.storage.soulEnergy.ISoulEnergy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;

public final class MysticismStorages {
    private static final Map<UUID, IElement> ELEMENTS = new HashMap<>();
    private static final Map<UUID, ISoulEnergy> SOUL_ENERGY = new HashMap<>();

    private MysticismStorages() {}

    public static synchronized IElement getElementFrom(Player player) { return ELEMENTS.computeIfAbsent(player.getUUID(), u -> new IElement()); }

    public static synchronized ISoulEnergy getSoulEnergyFrom(Player player) {
        return SOUL_ENERGY.computeIfAbsent(player.getUUID(), u -> new ISoulEnergy(player.getAttributeValue(MysticismAttributes.MAX_SOUL_ENERGY)));
    }
}
