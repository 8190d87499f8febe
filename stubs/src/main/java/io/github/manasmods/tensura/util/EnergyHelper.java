// Stand-in for Tensura's EnergyHelper: max magicule/aura (stored base + attribute modifiers), skill costs, EP gained on a kill.
package io.github.manasmods.tensura.util;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

public final class EnergyHelper {
    private EnergyHelper() {}

    private static double max(LivingEntity entity, Holder<Attribute> attribute, double base) {
        AttributeInstance i = entity.getAttribute(attribute);
        if (i == null) return base;
        i.setBaseValue(base);
        return i.getValue();
    }

    public static double getMaxMagicule(LivingEntity entity) {
        return max(entity, TensuraAttributes.MAX_MAGICULE, TensuraStorages.getExistenceFrom(entity).getBaseMagicule());
    }

    public static double getMaxAura(LivingEntity entity) {
        return max(entity, TensuraAttributes.MAX_AURA, TensuraStorages.getExistenceFrom(entity).getBaseAura());
    }

    public static void setMaxMagicule(LivingEntity entity, double value) { TensuraStorages.getExistenceFrom(entity).setBaseMagicule(value); }

    public static void setMaxAura(LivingEntity entity, double value) { TensuraStorages.getExistenceFrom(entity).setBaseAura(value); }

    public static double getBaseMaxEP(LivingEntity entity) {
        IExistence x = TensuraStorages.getExistenceFrom(entity);
        return x.getBaseMagicule() + x.getBaseAura();
    }

    // True if the entity cannot pay the skill's magicule/aura cost; otherwise the cost is paid.
    public static boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, int mode) {
        if (!(instance.getSkill() instanceof TensuraSkill skill)) return false;
        double mp = skill.getMagiculeCost(entity, instance, mode), ap = skill.getAuraCost(entity, instance, mode);
        IExistence x = TensuraStorages.getExistenceFrom(entity);
        if (x.getMagicule() < mp || x.getAura() < ap) {
            if (entity instanceof Player p)
                p.displayClientMessage(Component.translatable(x.getMagicule() < mp ? "tensura.skill.lack_magicule" : "tensura.skill.lack_aura"), true);
            return true;
        }
        x.setMagicule(x.getMagicule() - mp);
        x.setAura(x.getAura() - ap);
        x.markDirty();
        return false;
    }

    // A tenth of the target's EP; half of that when shared.
    public static double getEPGain(LivingEntity attacker, LivingEntity target, boolean shared) {
        if (attacker == target) return 0;
        double gain = TensuraStorages.getExistenceFrom(target).getEP() * 0.1;
        return shared ? gain / 2 : gain;
    }
}
