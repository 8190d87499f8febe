/*
 * Turns a player's Nightmare soul types into Tensura element names: the main soul type comes
 * first, then each bonus type in order, skipping unmapped and repeated ones.
 */
package com.selterel.compat;

import com.github.hvnbael.trnightmare.capability.ISoulData;
import com.github.hvnbael.trnightmare.capability.SoulType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

/**
 * Optional Nightmare compatibility: the player's soul types as Tensura elements.
 */
final class NightmareCompat {
    private NightmareCompat() {}

    static List<String> elements(Player player) {
        List<String> result = new ArrayList<>();
        // The main type is added without a check, so the list can begin with an empty string when
        // that type is null or unmapped.
        result.add(map(ISoulData.getSoulType(player)));
        ISoulData soul = ISoulData.get(player);
        if (soul != null) {
            for (SoulType type : soul.getBonusSoulTypes()) {
                String element = map(type);
                // For example, bonus types SPACE then TIME both map to "SPACE", so only the first
                // is kept.
                if (!element.isEmpty() && !result.contains(element)) result.add(element);
            }
        }
        return result;
    }

    /** Nightmare soul type to Tensura element name. */
    static String map(SoulType type) {
        if (type == null) return "";
        return switch (type) {
            case FLAME -> "FLAME";
            case WATER -> "WATER";
            case WIND -> "WIND";
            case EARTH -> "EARTH";
            case DARKNESS -> "DARKNESS";
            case LIGHT -> "LIGHT";
            // Two soul types share one element, and FANTASY maps to the name "ALL".
            case SPACE, TIME -> "SPACE";
            case FANTASY -> "ALL";
            case BATTLE -> "BATTLE";
            // Any soul type not listed maps to the empty string, which callers of elements see
            // only for the main type.
            default -> "";
        };
    }
}
