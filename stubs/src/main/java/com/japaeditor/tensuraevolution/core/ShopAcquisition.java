// Stand-in for Tensura Evolution's ShopAcquisition: a skill is owned once fully learned; acquiring grants it or finishes its learning, the first unique is the starter; the shop-only rule on learning by use.
package com.japaeditor.tensuraevolution.core;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class ShopAcquisition {
    private ShopAcquisition() {}

    public static boolean owned(ManasSkillInstance instance) { return instance.getMastery() >= 0; }

    // Its shop-only rule, hooked into Tensura's learning by use: while on, a player learns a shop skill only by buying it.
    public static boolean refusesLearning(LivingEntity entity, ManasSkillInstance instance) {
        if (!(entity instanceof ServerPlayer p) || !ReleaseConfig.SHOP_ONLY.get() || SkillCatalog.find(instance.getSkillId()) == null) return false;
        p.sendSystemMessage(Component.literal(instance.getSkill().getName().getString() + " can only be acquired in the skill shop.").withStyle(ChatFormatting.RED));
        return true;
    }

    public static boolean learn(ServerPlayer player, ManasSkill skill) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> learning = storage.getSkill(skill);
        if (learning.isPresent()) {
            if (owned(learning.get())) return false;
            learning.get().setMastery(0);
            storage.markDirty();
        } else if (!storage.learnSkill(skill)) {
            return false;
        }
        SkillCatalog.Entry entry = SkillCatalog.find(skill.getRegistryName());
        if (entry != null && "UNIQUE".equalsIgnoreCase(entry.category())) ProgressionData.chooseStarterUnique(player);
        return true;
    }
}
