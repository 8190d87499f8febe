// Stand-in for Tensura's EnergyHelper: max magicule/aura (stored base, kept as the attribute base, + attribute modifiers), skill costs, EP gained on a kill.
package io.github.manasmods.tensura.util;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

public final class EnergyHelper {
    private EnergyHelper() {}

    // The attribute's base is the stored base max: a base someone set on the attribute since the last look is stored, then the stored one is put there.
    private static final Map<AttributeInstance, Double> SYNCED = new WeakHashMap<>();

    private static AttributeInstance sync(LivingEntity entity, Holder<Attribute> attribute, DoubleSupplier stored, DoubleConsumer store) {
        AttributeInstance i = entity.getAttribute(attribute);
        Double last = SYNCED.get(i);
        if (last != null && last != i.getBaseValue()) store.accept(i.getBaseValue());
        i.setBaseValue(stored.getAsDouble());
        SYNCED.put(i, i.getBaseValue());
        return i;
    }

    public static double getMaxMagicule(LivingEntity entity) {
        IExistence x = TensuraStorages.getExistenceFrom(entity);
        return sync(entity, TensuraAttributes.MAX_MAGICULE, x::getBaseMagicule, x::setBaseMagicule).getValue();
    }

    public static double getMaxAura(LivingEntity entity) {
        IExistence x = TensuraStorages.getExistenceFrom(entity);
        return sync(entity, TensuraAttributes.MAX_AURA, x::getBaseAura, x::setBaseAura).getValue();
    }

    public static void setMaxMagicule(LivingEntity entity, double value) { TensuraStorages.getExistenceFrom(entity).setBaseMagicule(value); }

    public static void setMaxAura(LivingEntity entity, double value) { TensuraStorages.getExistenceFrom(entity).setBaseAura(value); }

    public static double getMaxEP(LivingEntity entity) { return getMaxMagicule(entity) + getMaxAura(entity); }

    public static double getBaseMaxEP(LivingEntity entity) {
        IExistence x = TensuraStorages.getExistenceFrom(entity);
        return sync(entity, TensuraAttributes.MAX_MAGICULE, x::getBaseMagicule, x::setBaseMagicule).getBaseValue()
                + sync(entity, TensuraAttributes.MAX_AURA, x::getBaseAura, x::setBaseAura).getBaseValue();
    }

    // A new base max EP, split between magicule and aura as the bases are now (evenly when both are 0).
    public static void setBaseMaxEP(LivingEntity entity, double value) {
        double old = getBaseMaxEP(entity), share = old > 0 ? TensuraStorages.getExistenceFrom(entity).getBaseMagicule() / old : 0.5;
        setMaxMagicule(entity, value * share);
        setMaxAura(entity, value * (1 - share));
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
