// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: a random stroll on land (the flat stand-in world has no water to avoid).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    /**
     * Unlike Minecraft, there is no water check: targets are picked exactly as in
     * RandomStrollGoal.
     */
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) { super(mob, speedModifier); }
}
