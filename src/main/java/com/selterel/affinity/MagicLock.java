package com.selterel.affinity;

import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.logic.ClientAccess;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.ability.magic.Magic;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Elemental-affinity lock: if a player tries to <b>activate</b> a Tensura magic
 * whose element isn't allowed for them, the cast is cancelled. The
 * {@code UnlockSkill} hook cancels learning and queues the skill as pending.
 *
 * <p>Side-aware reads (server data / client mirror); messages are sent only on
 * the server.</p>
 */
public final class MagicLock {

    private MagicLock() {}

    /**
     * interruptFalse cancels the event. Activation is only blocked, while a blocked learn is
     * queued as pending.
     */
    public static void register() {
        // Activation cancel.
        SkillEvents.ACTIVATE_SKILL.register((skillState, entity, keyNumber, mode) ->
                check(skillState.get(), entity, true) ? EventResult.pass() : EventResult.interruptFalse());
        // Learn cancel: the skill is queued as pending instead.
        SkillEvents.UNLOCK_SKILL.register((skill, entity, unlockMessage) ->
                check(skill, entity, false) ? EventResult.pass() : EventResult.interruptFalse());
    }

    /** @return true to allow. @param activating true=cast attempt (cancel), false=learn (queue). */
    private static boolean check(ManasSkillInstance skill, LivingEntity entity, boolean activating) {
        // Non-players, null instances and non-magic skills are never restricted.
        if (skill == null || !(entity instanceof Player p)) return true;
        if (!(skill.getSkill() instanceof Magic)) return true;          // only Tensura magic
        // The client reads its mirror, which may still be null before the first sync; in that case
        // nothing is blocked.
        PlayerClassData d = p.level().isClientSide ? ClientAccess.data() : ClassLogic.data(p);
        if (d == null) return true;
        String elem = Affinity.ofMagic(skill.getSkill());
        if (Affinity.allowed(p, d, elem)) return true;

        // Pending queue and message are server-only. The cancel below happens on both sides so
        // client and server agree.
        if (!p.level().isClientSide) {
            // Stores the full namespaced id string.
            if (!activating) d.pendingSkills.add(skill.getSkillId().toString());
            p.displayClientMessage(Component.translatable(
                    activating ? "tensura_classes.msg.element_locked" : "tensura_classes.msg.element_locked_learn",
                    Affinity.name(elem)).withStyle(ChatFormatting.RED), true);
        }
        return false;
    }
}
