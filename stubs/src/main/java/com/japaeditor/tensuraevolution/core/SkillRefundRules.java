// Stand-in for Tensura Evolution's SkillRefundRules: the SP paid for each shop skill, kept in the player's persistent data for refunds.
package com.japaeditor.tensuraevolution.core;

import net.minecraft.nbt.CompoundTag;

public final class SkillRefundRules {
    private SkillRefundRules() {}

    public static void record(CompoundTag persistentData, String skillId, int paidSp) {
        CompoundTag paid = persistentData.getCompound("tensuraevolution_refunds");
        paid.putInt(skillId, paidSp);
        persistentData.put("tensuraevolution_refunds", paid);
    }
}
