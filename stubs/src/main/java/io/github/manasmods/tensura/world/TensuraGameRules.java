// Stand-in for Tensura's game rules: the percentage of a skill's magicule cost that acquiring it takes (default 100).
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.GameRules;

public final class TensuraGameRules {
    public static final GameRules.Key<GameRules.IntegerValue> MP_SKILL_COST = new GameRules.Key<>("mpSkillCost", 100);

    private TensuraGameRules() {}
}
