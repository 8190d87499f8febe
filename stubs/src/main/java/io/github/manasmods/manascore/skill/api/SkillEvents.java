// Stand-in for ManasCore's SkillEvents: skill activation, release and unlock events; the first interrupting listener decides.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import java.util.List;
import java.util.function.Function;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;

public final class SkillEvents {
    public static final Event<SkillActivationEvent> ACTIVATE_SKILL =
            new Event<>(ls -> (s, e, key, mode) -> first(ls, l -> l.activateSkill(s, e, key, mode)));
    public static final Event<SkillReleaseEvent> RELEASE_SKILL =
            new Event<>(ls -> (s, e, key, mode, held) -> first(ls, l -> l.releaseSkill(s, e, key, mode, held)));
    public static final Event<UnlockSkillEvent> UNLOCK_SKILL =
            new Event<>(ls -> (s, e, msg) -> first(ls, l -> l.unlockSkill(s, e, msg)));

    private SkillEvents() {}

    private static <T> EventResult first(List<T> listeners, Function<T, EventResult> call) {
        for (T l : listeners) {
            EventResult r = call.apply(l);
            if (r.interruptsFurtherEvaluation()) return r;
        }
        return EventResult.pass();
    }

    @FunctionalInterface
    public interface SkillActivationEvent {
        EventResult activateSkill(Changeable<ManasSkillInstance> instance, LivingEntity owner, int keyNumber, int mode);
    }

    @FunctionalInterface
    public interface SkillReleaseEvent {
        EventResult releaseSkill(Changeable<ManasSkillInstance> instance, LivingEntity owner, int keyNumber, int mode, int heldTicks);
    }

    @FunctionalInterface
    public interface UnlockSkillEvent {
        EventResult unlockSkill(ManasSkillInstance instance, LivingEntity owner, Changeable<MutableComponent> unlockMessage);
    }
}
