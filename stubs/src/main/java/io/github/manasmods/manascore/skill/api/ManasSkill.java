// Stand-in for ManasCore's ManasSkill: a skill type with its name, icon, mastery, modes and hooks.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class ManasSkill {
    public ResourceLocation getRegistryName() { return SkillAPI.getSkillRegistry().getId(this); }

    public ManasSkillInstance createDefaultInstance() { return new ManasSkillInstance(this); }

    public MutableComponent getName() {
        ResourceLocation id = SkillAPI.getSkillRegistry().getId(this);
        return Component.translatable(id.getNamespace() + ".skill." + id.getPath().replace('/', '.'));
    }

    public ResourceLocation getSkillIcon() {
        ResourceLocation id = SkillAPI.getSkillRegistry().getId(this);
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "icons/skills/" + id.getPath() + ".png");
    }

    public int getMaxMastery() { return 100; }

    public int getModes(ManasSkillInstance instance) { return 1; }

    public Component getModeName(ManasSkillInstance instance, int mode) { return getName(); }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return false; }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return false; }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {}

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {}

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {}

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {}
}
