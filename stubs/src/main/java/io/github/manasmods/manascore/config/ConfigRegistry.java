// Stand-in for ManasCore's ConfigRegistry: the registered config objects, looked up by class (null when not registered).
package io.github.manasmods.manascore.config;

import java.util.HashMap;
import java.util.Map;

public final class ConfigRegistry {
    private static final Map<Class<?>, ManasConfig> CONFIGS = new HashMap<>();

    private ConfigRegistry() {}

    public static void registerConfig(ManasConfig config) { CONFIGS.put(config.getClass(), config); }

    public static <T extends ManasConfig> T getConfig(Class<T> type) { return type.cast(CONFIGS.get(type)); }
}
