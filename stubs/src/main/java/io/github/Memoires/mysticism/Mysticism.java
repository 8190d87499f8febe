// Stand-in for Mysticism's start-up: its general config registered with ManasCore and its soul-energy attribute.
package io.github.Memoires.mysticism;

import io.github.Memoires.mysticism.config.MysticismGeneralConfig;
import io.github.Memoires.mysticism.registry.attributes.MysticismAttributes;
import io.github.manasmods.manascore.config.ConfigRegistry;

public final class Mysticism {
    private Mysticism() {}

    public static void init() {
        ConfigRegistry.registerConfig(new MysticismGeneralConfig());
        MysticismAttributes.MAX_SOUL_ENERGY.value();
    }
}
