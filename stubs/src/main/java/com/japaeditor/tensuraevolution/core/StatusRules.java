// Stand-in for Tensura Evolution's StatusRules: the six stats, the base max EP each status level needs, and the points levels pay.
package com.japaeditor.tensuraevolution.core;

public final class StatusRules {
    /** EP of the first status level; each further level needs GROWTH times the step before (a geometric series). */
    public static final double EP_PER_LEVEL = 1000, GROWTH = 1.25;

    private StatusRules() {}

    public enum Stat { STRENGTH, DEXTERITY, CONSTITUTION, VITALITY, INTELLIGENCE, WISDOM }

    public static long rewardPoints(long paid, int perLevel) { return Math.max(0, paid) * perLevel; }

    public static double threshold(long level) { return level <= 0 ? 0 : EP_PER_LEVEL * (Math.pow(GROWTH, level) - 1) / (GROWTH - 1); }

    public static long levelFor(double baseMaxEp) {
        long level = 0;
        while (threshold(level + 1) <= baseMaxEp) level++;
        return level;
    }
}
