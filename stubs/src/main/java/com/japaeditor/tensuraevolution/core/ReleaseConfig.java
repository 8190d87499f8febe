// Stand-in for Tensura Evolution's ReleaseConfig: shop-only skill acquisition, SP per status level and per tenth level, resets per level.
package com.japaeditor.tensuraevolution.core;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ReleaseConfig {
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder().push("release");
    public static final ModConfigSpec.BooleanValue SHOP_ONLY = B.define("shop_only_acquisition", true);
    public static final ModConfigSpec.IntValue SP_PER_LEVEL = B.defineInRange("sp_per_level", 2, 0, 1000);
    public static final ModConfigSpec.IntValue SP_PER_MILESTONE = B.defineInRange("sp_per_milestone", 10, 0, 1000);
    public static final ModConfigSpec.IntValue RESETS_PER_LEVEL = B.defineInRange("resets_per_level", 1, 0, 100);

    private ReleaseConfig() {}
}
