// Stand-in for Mysticism's general config: the multiplier applied to soul-energy costs.
package io.github.Memoires.mysticism.config;

import io.github.manasmods.manascore.config.ManasConfig;

public class MysticismGeneralConfig extends ManasConfig {
    public General General = new General();

    public static class General {
        public double seCostMultiplier = 1.0;
    }
}
