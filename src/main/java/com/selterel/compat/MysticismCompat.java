/*
 * Reads the Mysticism element as a Tensura element name and writes one only while the player has
 * no identified element yet.
 */
package com.selterel.compat;

import io.github.Memoires.mysticism.storage.MysticismStorages;
import io.github.Memoires.mysticism.storage.element.IElement;
import io.github.manasmods.tensura.ability.magic.Element;

import net.minecraft.world.entity.player.Player;

/** Reads and sets the player's element stored by Mysticism. */
final class MysticismCompat {
    private MysticismCompat() {}

    static String element(Player player) {
        IElement element = MysticismStorages.getElementFrom(player);
        // An empty string stands for "no element", whether the storage or its element is missing.
        return element == null || element.getElement() == null
                ? "" : element.getElement().name();
    }

    static void setElement(Player player, String element) {
        IElement storage = MysticismStorages.getElementFrom(player);
        // An element already identified is never overwritten; only a null or UNIDENTIFIED element
        // can be set.
        if (storage == null
                || (storage.getElement() != null && storage.getElement() != Element.UNIDENTIFIED)) {
            return;
        }
        try {
            storage.setElement(Element.valueOf(element));
            // Marked dirty only after a successful set.
            storage.markDirty();
        } catch (IllegalArgumentException ignored) {
            // Not a Tensura element name; leave the element unchanged.
        }
    }
}
