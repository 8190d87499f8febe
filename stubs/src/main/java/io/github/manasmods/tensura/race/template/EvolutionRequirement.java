// Stand-in for Tensura's EvolutionRequirement: evolution conditions with progress (0..1) and a description.
package io.github.manasmods.tensura.race.template;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public abstract class EvolutionRequirement {
    public abstract float getProgress(ManasRaceInstance race, LivingEntity entity);

    public abstract Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity);

    private static String key(String name) { return "tensura.evolution.requirement." + name; }

    public static class EPRequirement extends EvolutionRequirement {
        private final double requirement;

        public EPRequirement(double requirement) { this.requirement = requirement; }

        public double getRequirement() { return requirement; }

        @Override public float getProgress(ManasRaceInstance race, LivingEntity entity) {
            return (float) ((EnergyHelper.getMaxMagicule(entity) + EnergyHelper.getMaxAura(entity)) / getRequirement());
        }

        @Override public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) {
            return Component.translatable(key("ep"), String.valueOf((long) getRequirement()));
        }
    }

    public static class BossRequirement extends EvolutionRequirement {
        private final int bosses;

        public BossRequirement(int bosses) { this.bosses = bosses; }

        @Override public float getProgress(ManasRaceInstance race, LivingEntity entity) {
            return (float) TensuraStorages.getExistenceFrom(entity).getBossKills() / bosses;
        }

        @Override public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) {
            return Component.translatable(key("boss"), bosses);
        }
    }

    public static class NamedRequirement extends EvolutionRequirement {
        @Override public float getProgress(ManasRaceInstance race, LivingEntity entity) {
            return TensuraStorages.getExistenceFrom(entity).getName() != null ? 1 : 0;
        }

        @Override public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) { return Component.translatable(key("named")); }
    }

    public static class AwakenRequirement extends EvolutionRequirement {
        @Override public float getProgress(ManasRaceInstance race, LivingEntity entity) {
            return TensuraStorages.getExistenceFrom(entity).isAwakened() ? 1 : 0;
        }

        @Override public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) { return Component.translatable(key("awakened")); }
    }

    // Spiritual beings (entity type tag tensura:spiritual) have no physical body.
    public static class PhysicalBodyRequirement extends EvolutionRequirement {
        @Override public float getProgress(ManasRaceInstance race, LivingEntity entity) {
            return entity.getType().is(TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", "spiritual"))) ? 0 : 1;
        }

        @Override public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) { return Component.translatable(key("physical_body")); }
    }

    public static class AbilityRequirement extends EvolutionRequirement {
        private final ManasSkill skill;
        private final boolean mastered;

        public AbilityRequirement(ManasSkill skill, boolean mastered) { this.skill = skill; this.mastered = mastered; }

        @Override public float getProgress(ManasRaceInstance race, LivingEntity entity) {
            return SkillAPI.getSkillsFrom(entity).getSkill(skill).map(i -> !mastered || i.isMastered(entity)).orElse(false) ? 1 : 0;
        }

        @Override public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) {
            return Component.translatable(key(mastered ? "mastery" : "skill"), skill.getName());
        }
    }

    // An item offering: once the player carries the missing amount it is taken, and the storage remembers it.
    public static class ItemConsumeRequirement extends EvolutionRequirement {
        private final Item item;
        private final int count;

        public ItemConsumeRequirement(Item item, int count) { this.item = item; this.count = count; }

        @Override public float getProgress(ManasRaceInstance race, LivingEntity entity) {
            java.util.Map<Item, Integer> consumed = TensuraStorages.getExistenceFrom(entity).consumed;
            int need = count - consumed.getOrDefault(item, 0);
            if (need > 0 && entity instanceof Player p && new ItemCarryingRequirement(item, need).getProgress(race, p) >= 1) {
                for (int i = 0; i < p.getInventory().getContainerSize() && need > 0; i++) {
                    ItemStack s = p.getInventory().getItem(i);
                    int take = s.is(item) ? Math.min(need, s.getCount()) : 0;
                    s.shrink(take);
                    need -= take;
                    consumed.merge(item, take, Integer::sum);
                }
            }
            return (float) consumed.getOrDefault(item, 0) / Math.max(1, count);
        }

        @Override public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) {
            return Component.translatable(key("consume"), count, item.getDescription());
        }
    }

    public static class ItemCarryingRequirement extends EvolutionRequirement {
        private final Item item;
        private final int count;

        public ItemCarryingRequirement(Item item, int count) { this.item = item; this.count = count; }

        @Override public float getProgress(ManasRaceInstance race, LivingEntity entity) {
            if (!(entity instanceof Player p)) return 0;
            int have = 0;
            for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                ItemStack s = p.getInventory().getItem(i);
                if (s.is(item)) have += s.getCount();
            }
            return (float) have / Math.max(1, count);
        }

        @Override public Component getRequirementComponent(ManasRaceInstance race, LivingEntity entity) {
            return Component.translatable(key("carry"), count, item.getDescription());
        }
    }
}
