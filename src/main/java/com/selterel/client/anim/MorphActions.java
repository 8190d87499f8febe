package com.selterel.client.anim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

/**
 * Finite actions played on entities on the client: at most one clip per entity, sampled each
 * frame by how far through it the entity's clock is.
 */
public final class MorphActions {

    private MorphActions() {
    }

    /** The clip an entity is playing and the tick it started on. */
    private record Active(Clip clip, float start) {
    }

    /** A clip sampled at fraction {@code t} of its length: one rotation per role it moves. */
    public record Sample(Clip clip, float t, Map<Role, Quaternionf> rot) {
        public Quaternionf get(Role role) {
            return rot.get(role);
        }

        public float envelope() {
            return Clip.envelope(t);
        }
    }

    /** Which roles a creature's rig actually has. */
    public interface RigInfo {
        boolean has(Role role);
    }

    /**
     * Keyed by entity id, at most one clip each. tick() drops ids that have left the level.
     */
    private static final Map<Integer, Active> ACTIVE = new HashMap<>();
    /** Melee strikes per entity, used to rotate through the available melee clips. */
    private static final Map<Integer, Integer> STRIKES = new HashMap<>();
    public static final List<Function<Entity, RigInfo>> RIGS = new ArrayList<>();

    private static float now(Entity entity, float partialTick) {
        return entity.tickCount + partialTick;
    }

    /**
     * Starts a clip by name; {@code "melee"} picks one that fits the rig. A melee clip does not
     * interrupt another melee clip before 55% of it has played, nor a non-melee clip at all.
     */
    public static void play(Entity entity, String name, RigInfo info) {
        Clip clip;
        if (name.equalsIgnoreCase("melee")) {
            clip = pickMelee(entity, info);
        } else {
            clip = Clip.byName(name);
        }
        if (clip == null) {
            return;
        }
        Active active = ACTIVE.get(entity.getId());
        // A melee clip cannot cut another melee clip during its first 55%. Example: a 20-tick clip
        // is locked for 11 ticks.
        if (active != null && clip.melee && active.clip.melee
                && now(entity, 0f) - active.start < active.clip.duration * 0.55f) {
            return;
        }
        // A melee clip never cuts a non-melee clip before it ends. A non-melee clip always
        // replaces whatever is playing.
        if (active != null && clip.melee && !active.clip.melee
                && now(entity, 0f) - active.start < active.clip.duration) {
            return;
        }
        ACTIVE.put(entity.getId(), new Active(clip, now(entity, 0f)));
    }

    private static Clip pickMelee(Entity entity, RigInfo info) {
        List<Clip> clips = new ArrayList<>();
        // With no rig info, the swipes are offered.
        if (info == null || info.has(Role.ARM_R) || info.has(Role.ARM_L)) {
            clips.add(Clip.SWIPE_R);
            clips.add(Clip.SWIPE_L);
        }
        if (info != null && info.has(Role.JAW) && info.has(Role.HEAD)) {
            clips.add(Clip.BITE);
        }
        if (info != null && info.has(Role.TAIL) && entity.isSprinting()) {
            // Inserted first, so a sprinting tail-bearer opens its rotation with the slam.
            clips.add(0, Clip.TAIL_SLAM);
        }
        if (clips.isEmpty()) {
            clips.add(info != null && info.has(Role.HEAD) ? Clip.BITE : Clip.SWIPE_R);
        }
        // The count starts at 1 and cycles the list. With 3 clips, strikes 1, 2, 3, 4 pick indices
        // 0, 1, 2, 0.
        int strike = STRIKES.merge(entity.getId(), 1, Integer::sum);
        return clips.get((strike - 1) % clips.size());
    }

    /**
     * The entity's clip at this frame, or null when none is playing. Clips that have ended, or
     * that start far ahead of the entity's clock, are dropped.
     */
    public static Sample sample(Entity entity, float partialTick) {
        Active active = ACTIVE.get(entity.getId());
        if (active == null) {
            return null;
        }
        float t = (now(entity, partialTick) - active.start) / active.clip.duration;
        if (!(t < 0f) && !(t >= 1f)) {
            return new Sample(active.clip, t, active.clip.sample(t));
        }
        // A clip starting up to five lengths ahead is kept and yields null until it begins.
        // Further ahead than that, or once finished, it is removed.
        if (t >= 1f || t < -5f) {
            ACTIVE.remove(entity.getId());
        }
        return null;
    }

    public static boolean busy(Entity entity) {
        // Sampling at partial tick 0 also drops a finished clip as a side effect.
        return sample(entity, 0f) != null;
    }

    /** Forgets entities that are no longer in the client level, or everything without a level. */
    public static void tick() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            ACTIVE.clear();
            STRIKES.clear();
            return;
        }
        ACTIVE.keySet().removeIf(id -> level.getEntity(id) == null);
        STRIKES.keySet().removeIf(id -> !ACTIVE.containsKey(id) && level.getEntity(id) == null);
    }

    public static void clear() {
        ACTIVE.clear();
        STRIKES.clear();
    }
}
