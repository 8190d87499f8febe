package com.selterel.progression.forms;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Tracks which element transformation a player is currently in.
 *  Fed by ManasCore's skill activation and release events. */
@EventBusSubscriber(modid = "tensura_classes")
public final class ElementHold {
    private ElementHold() {}

    /** Last detected elemental transformation per player. */
    private static final Map<UUID, String> HELD = new ConcurrentHashMap<>();
    /** Last detected magic elemental transformation. */
    private static final Map<UUID, String> MAGIC = new ConcurrentHashMap<>();
    /** Game-time the held transform was activated. {@link #held} checks
     *  this against a 12000-tick limit so a forgotten transform auto-
     *  reverts. */
    private static final Map<UUID, Long> SINCE = new ConcurrentHashMap<>();
    /**
     * Guards against registering the skill listeners twice.
     */
    private static boolean registered;

    /** Skill paths ending in "_transform", or in "_transformation"
     *  except beast and dragon ones. */
    static boolean isTransform(String key) {
        // "flame_transform" and "magic_elemental_transformation" match. "beast_transformation" and
        // "dragon_..." paths do not.
        return key.endsWith("_transform")
                || (key.endsWith("_transformation")
                    && !key.startsWith("beast") && !key.startsWith("dragon"));
    }

    public static void init() {
        if (registered) return;
        registered = true;
        // On activation of a transform skill, record its element: magic
        // transforms in MAGIC, the others in HELD with the start time.
        SkillEvents.ACTIVATE_SKILL.register((changeable, caster, level, ctx) -> {
            try {
                ManasSkillInstance inst = changeable.get();
                // Only server players are tracked.
                if (inst == null || !(caster instanceof ServerPlayer sp)) return EventResult.pass();
                String key = inst.getSkillId().getPath().toLowerCase(Locale.ROOT);
                if (!isTransform(key)) return EventResult.pass();
                // Skills with no element are not tracked.
                String element = ElementAura.elementOf(key);
                if (element.isEmpty()) return EventResult.pass();
                // Magic transforms get no start time, so the timeout never applies to them.
                if (key.startsWith("magic_"))
                    MAGIC.put(sp.getUUID(), element);
                else {
                    HELD.put(sp.getUUID(), element);
                    // Activating again restarts the timeout.
                    SINCE.put(sp.getUUID(), sp.level().getGameTime());
                }
            } catch (Throwable ignored) {}
            return EventResult.pass();
        });
        // On release, drop the held element. Magic transformations keep
        // their element after release.
        SkillEvents.RELEASE_SKILL.register((changeable, caster, level, ctx, ep) -> {
            try {
                ManasSkillInstance inst = changeable.get();
                if (inst == null || !(caster instanceof ServerPlayer sp)) return EventResult.pass();
                String key = inst.getSkillId().getPath().toLowerCase(Locale.ROOT);
                if (!isTransform(key)) return EventResult.pass();
                // MAGIC entries are removed only by clear().
                if (!key.startsWith("magic_")) {
                    HELD.remove(sp.getUUID());
                    SINCE.remove(sp.getUUID());
                }
            } catch (Throwable ignored) {}
            return EventResult.pass();
        });
    }

    /** The element the given player is currently in TRANSFORMATION
     *  MODE for, or empty string if they aren't.
     *  Only non-magic transformations are held here. */
    public static String held(ServerPlayer p) {
        String el = HELD.get(p.getUUID());
        if (el == null) return "";
        // After 12000 ticks (10 minutes) the entry is treated as stale
        // and cleared. MAGIC is never cleared here.
        Long since = SINCE.get(p.getUUID());
        // An entry without a start time never expires here.
        if (since != null && p.level().getGameTime() - since > 12000) {
            HELD.remove(p.getUUID());
            SINCE.remove(p.getUUID());
            return "";
        }
        return el;
    }

    /** Active magic-transformation element for {@code p}, or
     *  empty. */
    public static String magic(ServerPlayer p) {
        // The stored magic element counts only while the effect is active.
        if (!ElementAura.has(p, "tensura:magic_elemental_transformation")) return "";
        return MAGIC.get(p.getUUID()) == null ? "" : MAGIC.get(p.getUUID());
    }

    /** The element of the held transformation; falls back to the active
     *  magic-element transformation. Returns "" when there is neither. */
    public static String element(ServerPlayer p) {
        String held = held(p);
        if (!held.isEmpty()) return held;
        if (ElementAura.has(p, "tensura:magic_elemental_transformation")) {
            String m = magic(p);
            return m.isEmpty() ? "" : m;
        }
        return "";
    }


    /**
     * All three maps are dropped on death and logout, so a respawn or rejoin starts with nothing
     * held.
     */
    static void clear(UUID u) { HELD.remove(u); SINCE.remove(u); MAGIC.remove(u); }

    @SubscribeEvent public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) clear(p.getUUID());
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { clear(e.getEntity().getUUID()); }
}
