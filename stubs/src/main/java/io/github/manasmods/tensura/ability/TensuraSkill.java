// Stand-in for Tensura's TensuraSkill: a ManasSkill with a colored name, magicule/aura costs, skill damage sources and learning by use.
package io.github.manasmods.tensura.ability;

import com.japaeditor.tensuraevolution.core.ShopAcquisition;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public abstract class TensuraSkill extends ManasSkill {
    public MutableComponent getColoredName() { return getName(); }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }

    /** The magicules it takes to acquire the skill; 0 when it has no such cost. */
    public double getAcquiringMagiculeCost(ManasSkillInstance instance) { return 0; }

    // A skill still being learned (mastery below 0) gains `amount` learning points, or is learned at once on a roll below
    // forceMastery; at 0 it is learned. True when this call finished the learning.
    public boolean addLearnPoint(ManasSkillInstance instance, LivingEntity entity, int amount, double forceMastery) {
        if (instance.getMastery() >= 0 || ShopAcquisition.refusesLearning(entity, instance)) return false; // Tensura Evolution hooks in here
        boolean forced = forceMastery > 0 && entity.getRandom().nextDouble() < forceMastery;
        instance.setMastery(forced ? 0 : Math.min(0, instance.getMastery() + amount));
        instance.markDirty();
        if (instance.getMastery() < 0) return false;
        if (entity instanceof Player player) player.sendSystemMessage(Component.translatable("tensura.skill.learned", getName()));
        return true;
    }

    public DamageSource createSource(ManasSkillInstance instance, LivingEntity entity, ResourceKey<DamageType> type, int mode) {
        // Tensura mixes TensuraDamageSource into every damage source; a skill's source carries the ability and its mode
        class AbilitySource extends DamageSource implements TensuraDamageSource {
            AbilitySource() { super(entity.damageSources().source(type, entity, entity).typeHolder(), entity, entity); }

            @Override public ManasSkillInstance tensura$getAbilityInstance() { return instance; }

            @Override public int tensura$getAbilityMode() { return mode; }
        }
        return new AbilitySource();
    }
}
