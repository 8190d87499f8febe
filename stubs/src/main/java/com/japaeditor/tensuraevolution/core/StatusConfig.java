// Stand-in for Tensura Evolution's StatusConfig: the stat damage factors and the attribute points given at start and per status level.
package com.japaeditor.tensuraevolution.core;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class StatusConfig {
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder().push("status");
    public static final ModConfigSpec.DoubleValue STRENGTH = B.defineInRange("strength_damage", 0.01, 0, 10);
    public static final ModConfigSpec.DoubleValue DEX_ATTACK = B.defineInRange("dexterity_attack", 0.005, 0, 10);
    public static final ModConfigSpec.DoubleValue WIS_DAMAGE = B.defineInRange("wisdom_damage", 0.005, 0, 10);
    public static final ModConfigSpec.IntValue STARTING_POINTS = B.defineInRange("starting_points", 5, 0, 1000);
    public static final ModConfigSpec.IntValue POINTS_PER_LEVEL = B.defineInRange("points_per_level", 3, 0, 1000);

    private StatusConfig() {}
}
