// Stand-in for ManasCore's SkillStorage: the skills an entity has learned, learning (UNLOCK_SKILL), activation (ACTIVATE_SKILL) and ticking.
package io.github.manasmods.manascore.skill.impl;

import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class SkillStorage {
    // Keyed by UUID: a respawned player keeps its skills and the client twin sees the same (synced) storage.
    private static final Map<UUID, SkillStorage> STORAGES = new HashMap<>();
    private final Map<ManasSkill, ManasSkillInstance> skills = new LinkedHashMap<>();
    private LivingEntity owner;

    public static synchronized SkillStorage of(LivingEntity entity) {
        SkillStorage s = STORAGES.computeIfAbsent(entity.getUUID(), u -> new SkillStorage());
        if (s.owner == null || !entity.level().isClientSide()) s.owner = entity;
        return s;
    }

    public static void tick(LivingEntity entity) {
        SkillStorage s;
        synchronized (SkillStorage.class) { s = STORAGES.get(entity.getUUID()); }
        if (s == null) return;
        s.owner = entity;
        for (ManasSkillInstance i : s.getLearnedSkills()) {
            if (i.canTick(entity)) i.onTick(entity);
            if (entity.tickCount % 20 == 0)
                for (int m = 0; m < i.getCooldownList().size(); m++) i.decreaseCoolDown(1, m);
        }
    }

    public boolean learnSkill(ManasSkill skill) {
        if (skill == null || skills.containsKey(skill)) return false;
        ManasSkillInstance instance = new ManasSkillInstance(skill);
        Changeable<MutableComponent> message = Changeable.of(Component.translatable("manascore.skill.unlock", skill.getName()));
        if (SkillEvents.UNLOCK_SKILL.invoker().unlockSkill(instance, owner, message).isFalse()) return false;
        skills.put(skill, instance);
        if (message.get() != null && owner instanceof Player p) p.sendSystemMessage(message.get());
        return true;
    }

    public void forgetSkill(ManasSkill skill) { skills.remove(skill); }

    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) { return Optional.ofNullable(skills.get(skill)); }

    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) { return Optional.ofNullable(skills.get(SkillRegistry.SKILLS.get(id))); }

    // ManasCore queues a client sync here; the client shares this storage in the stand-in world.
    public void markDirty() {}

    public Collection<ManasSkillInstance> getLearnedSkills() { return new ArrayList<>(skills.values()); }

    // A skill key let go after heldTicks: RELEASE_SKILL is told (the mod's skills do nothing on release).
    public boolean releaseSkill(ManasSkill skill, int keyNumber, int mode, int heldTicks) {
        ManasSkillInstance instance = skills.get(skill);
        if (instance == null) return false;
        return !SkillEvents.RELEASE_SKILL.invoker().releaseSkill(Changeable.of(instance), owner, keyNumber, mode, heldTicks).isFalse();
    }

    // A skill key press: ACTIVATE_SKILL may refuse it, otherwise the skill's onPressed runs.
    public boolean activateSkill(ManasSkill skill, int keyNumber, int mode) {
        ManasSkillInstance instance = skills.get(skill);
        if (instance == null) return false;
        Changeable<ManasSkillInstance> state = Changeable.of(instance);
        EventResult result = SkillEvents.ACTIVATE_SKILL.invoker().activateSkill(state, owner, keyNumber, mode);
        if (result.isFalse() || state.get() == null) return false;
        state.get().onPressed(owner, keyNumber, mode);
        return true;
    }
}
