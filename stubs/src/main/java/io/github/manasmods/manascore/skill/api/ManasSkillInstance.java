// Stand-in for ManasCore's ManasSkillInstance: one learned skill's cooldowns, mastery, toggle and tag.
package io.github.manasmods.manascore.skill.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private final List<Integer> cooldowns = new ArrayList<>();
    private int mastery;
    private boolean toggled;
    private CompoundTag tag;

    public ManasSkillInstance(ManasSkill skill) { this.skill = skill; }

    public ManasSkill getSkill() { return skill; }

    public ResourceLocation getSkillId() { return SkillAPI.getSkillRegistry().getId(skill); }

    public List<Integer> getCooldownList() {
        while (cooldowns.size() < skill.getModes(this)) cooldowns.add(0);
        return cooldowns;
    }

    public int getCoolDown(int mode) { return mode < cooldowns.size() ? cooldowns.get(mode) : 0; }

    public void setCoolDown(int coolDown, int mode) {
        while (cooldowns.size() <= mode) cooldowns.add(0);
        cooldowns.set(mode, Math.max(0, coolDown));
    }

    public void decreaseCoolDown(int amount, int mode) { setCoolDown(getCoolDown(mode) - amount, mode); }

    public boolean onCoolDown(int mode) { return getCoolDown(mode) > 0; }

    public boolean isToggled() { return toggled; }

    public void setToggled(boolean toggled) { this.toggled = toggled; }

    public void onToggleOn(LivingEntity entity) { skill.onToggleOn(this, entity); }

    public void onToggleOff(LivingEntity entity) { skill.onToggleOff(this, entity); }

    public boolean canTick(LivingEntity entity) { return skill.canTick(this, entity); }

    public void onTick(LivingEntity entity) { skill.onTick(this, entity); }

    public void onPressed(LivingEntity entity, int keyNumber, int mode) { skill.onPressed(this, entity, keyNumber, mode); }

    public int getMastery() { return mastery; }

    // Below 0 the skill is still being learned.
    public void setMastery(int mastery) { this.mastery = mastery; }

    public boolean isMastered(LivingEntity entity) { return mastery >= skill.getMaxMastery(); }

    public void addMasteryPoint(LivingEntity entity) { if (!isMastered(entity)) mastery++; }

    // ManasCore queues a client sync here; the client shares this storage in the stand-in world.
    public void markDirty() {}

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
}
