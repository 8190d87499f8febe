package com.selterel.client.anim;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/**
 * A named one-shot animation.
 *
 * <p>Tracks hold sparse keyframes stored as {@code time, rx, ry, rz} quads, with time as
 * normalized progress and angles in radians. Between keyframes the motion eases in and out
 * through a smoothstep.
 */
public enum Clip {

    /** Right-arm swipe: wind up, strike across, then settle. */
    SWIPE_R(12, true, builder()
            .track(Role.ARM_R,  0.00f,  0f,    0f,   0f, 0.35f,  -2.5f,  0f,  0.35f,  0.60f,  0.55f,  0f, -0.5f, 1.0f,  0f,  0f, 0f)
            .track(Role.FORE_R, 0.00f,  0f,    0f,   0f, 0.35f,  -0.7f,  0f,  0f,     0.60f,  0.10f,  0f,  0f,    1.0f,  0f,  0f, 0f)
            .track(Role.BODY,   0.00f,  0f,    0f,   0f, 0.35f,  -0.10f, 0.35f,0f,    0.60f,  0.15f, -0.45f, 0f,   1.0f,  0f,  0f, 0f)
            .track(Role.HEAD,   0.00f,  0f,    0f,   0f, 0.35f,  -0.15f, 0f,  0f,     0.60f,  0.20f, -0.15f, 0f,  1.0f,  0f,  0f, 0f)),

    /** Mirror of {@link #SWIPE_R}, built in the static initializer. */
    SWIPE_L(12, true, null),

    /** Head lunge forward with the jaw snapping open and closed, body leaning in behind it. */
    BITE(10, true, builder()
            .track(Role.HEAD,  0.00f, 0f, 0f, 0f, 0.30f, -0.55f, 0f, 0f, 0.55f, 0.60f, 0f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.JAW,   0.00f, 0f, 0f, 0f, 0.30f,  0.25f, 0f, 0f, 0.45f, 0.95f, 0f, 0f, 0.6f,  0f, 0f, 0f,
                                           1.0f,  0f, 0f, 0f)
            .track(Role.BODY,  0.00f, 0f, 0f, 0f, 0.30f, -0.18f, 0f, 0f, 0.55f, 0.28f, 0f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.ARM_R, 0.00f, 0f, 0f, 0f, 0.30f, -0.40f, 0f, 0f, 0.55f, 0.30f, 0f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.ARM_L, 0.00f, 0f, 0f, 0f, 0.30f, -0.40f, 0f, 0f, 0.55f, 0.30f, 0f, 0f, 1.0f, 0f, 0f, 0f)),

    /** Tail swing with the body turning into it. */
    TAIL_SLAM(16, true, builder()
            .track(Role.ROOT, 0.00f, 0f,    0f,   0f, 0.30f, 0f,  -0.50f, 0f, 0.60f, 0f,   0.90f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.TAIL, 0.00f, 0f,    0f,   0f, 0.30f, 0.50f,-0.80f,0f, 0.60f, -0.30f, 1.20f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.HEAD, 0.00f, 0f,    0f,   0f, 0.30f, 0f,   0.40f, 0f, 0.60f, 0f,   -0.50f, 0f, 1.0f, 0f, 0f, 0f)),

    /**
     * Loud roar: the body arches back, the jaw drops wide, the arms spread, and the head shakes.
     * The head shake is procedural (see {@link #shakes}).
     */
    ROAR(30, false, builder()
            .track(Role.ROOT,  0.00f, 0f, 0f, 0f, 0.20f, -0.12f, 0f,   0f, 0.80f, -0.12f, 0f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.BODY,  0.00f, 0f, 0f, 0f, 0.20f, -0.30f, 0f,   0f, 0.80f, -0.30f, 0f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.HEAD,  0.00f, 0f, 0f, 0f, 0.20f, -0.75f, 0f,   0f, 0.80f, -0.60f, 0f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.JAW,   0.00f, 0f, 0f, 0f, 0.20f,  1.05f, 0f,   0f, 0.80f,  1.05f, 0f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.ARM_R, 0.00f, 0f, 0f, 0f, 0.20f, -0.6f,  0f, 0.7f, 0.80f, -0.6f,  0f, 0.7f, 1.0f, 0f, 0f, 0f)
            .track(Role.ARM_L, 0.00f, 0f, 0f, 0f, 0.20f, -0.6f,  0f,-0.7f, 0.80f, -0.6f,  0f,-0.7f, 1.0f, 0f, 0f, 0f)
            .track(Role.WING_R,0.00f, 0f, 0f, 0f, 0.20f,  0f,   0f, 0.8f, 0.80f,  0f,    0f, 0.8f, 1.0f, 0f, 0f, 0f)
            .track(Role.WING_L,0.00f, 0f, 0f, 0f, 0.20f,  0f,   0f,-0.8f, 0.80f,  0f,    0f,-0.8f, 1.0f, 0f, 0f, 0f)
            .track(Role.TAIL,  0.00f, 0f, 0f, 0f, 0.20f,  0.45f,0f,   0f, 0.80f, 0.45f, 0f, 0f, 1.0f, 0f, 0f, 0f)
            .shake(Role.HEAD, 0.20f, 0.80f, 0.06f)),

    /** Breath: the body rears back, then pushes forward with the jaw open, and shakes while it holds. */
    BREATH(30, false, builder()
            .track(Role.BODY,  0.00f, 0f, 0f, 0f, 0.30f, -0.25f, 0f, 0f, 0.40f,  0.15f, 0f, 0f, 0.85f,  0.15f, 0f, 0f,
                                           1.0f,  0f, 0f, 0f)
            .track(Role.HEAD,  0.00f, 0f, 0f, 0f, 0.30f, -0.50f, 0f, 0f, 0.40f,  0.20f, 0f, 0f, 0.85f,  0.20f, 0f, 0f,
                                           1.0f,  0f, 0f, 0f)
            .track(Role.JAW,   0.00f, 0f, 0f, 0f, 0.30f,  0.30f, 0f, 0f, 0.40f,  1.00f, 0f, 0f, 0.85f,  1.00f, 0f, 0f,
                                           1.0f,  0f, 0f, 0f)
            .track(Role.ARM_R, 0.00f, 0f, 0f, 0f, 0.30f, -0.5f,  0f, 0.3f,0.40f, -1.4f,  0f,-0.1f,0.85f, -1.4f,  0f,-0.1f,
                                           1.0f,  0f, 0f, 0f)
            .track(Role.ARM_L, 0.00f, 0f, 0f, 0f, 0.30f, -0.5f,  0f,-0.3f,0.40f, -1.4f,  0f, 0.1f,0.85f, -1.4f,  0f, 0.1f,
                                           1.0f,  0f, 0f, 0f)
            .track(Role.WING_R,0.00f, 0f, 0f, 0f, 0.30f,  0f,   0f, 0.5f, 0.85f,  0f,    0f, 0.5f, 1.0f, 0f, 0f, 0f)
            .track(Role.WING_L,0.00f, 0f, 0f, 0f, 0.30f,  0f,   0f,-0.5f, 0.85f,  0f,    0f,-0.5f, 1.0f, 0f, 0f, 0f)
            .shake(Role.BODY, 0.40f, 0.85f, 0.03f)),

    /** Stomp: both arms raise high and slam down, the body dipping with them. */
    STOMP(20, false, builder()
            .track(Role.ROOT,  0.00f, 0f, 0f, 0f, 0.40f, -0.3f, 0f,   0f,    0.55f,  0.1f,  0f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.ARM_R, 0.00f, 0f, 0f, 0f, 0.40f, -2.7f, 0f,   0.25f, 0.55f,  0.2f,  0f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.ARM_L, 0.00f, 0f, 0f, 0f, 0.40f, -2.7f, 0f,  -0.25f, 0.55f,  0.2f,  0f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.BODY,  0.00f, 0f, 0f, 0f, 0.40f, -0.35f,0f,   0f,    0.55f, 0.40f, 0f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.HEAD,  0.00f, 0f, 0f, 0f, 0.40f, -0.3f, 0f,   0f,    0.55f, 0.30f, 0f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.TAIL,  0.00f, 0f, 0f, 0f, 0.40f,  0.6f, 0f,   0f,    0.55f,-0.30f, 0f, 0f, 1.0f, 0f, 0f, 0f)),

    /** Spell casting: both arms raise forward, the body turns slightly, wings spread. */
    CAST(14, false, builder()
            .track(Role.ARM_R, 0.00f, 0f, 0f, 0f, 0.30f, -1.65f, -0.15f, 0f, 0.75f, -1.6f,  -0.1f,  0f, 1.0f, 0f, 0f, 0f)
            .track(Role.ARM_L, 0.00f, 0f, 0f, 0f, 0.30f, -1.1f,   0.5f,  0f, 0.75f, -1.0f,   0.45f, 0f, 1.0f, 0f, 0f, 0f)
            .track(Role.BODY,  0.00f, 0f, 0f, 0f, 0.30f,  0.05f,  0.2f,  0f, 0.75f,  0.05f,  0.2f,  0f, 1.0f, 0f, 0f, 0f)
            .track(Role.HEAD,  0.00f, 0f, 0f, 0f, 0.30f,  0.12f,  0f,    0f, 0.75f,  0.12f,  0f,   0f, 1.0f, 0f, 0f, 0f)
            .track(Role.WING_R,0.00f, 0f, 0f, 0f, 0.30f,  0f,     0f,  0.35f,0.75f,  0f,     0f,  0.35f,1.0f, 0f, 0f, 0f)
            .track(Role.WING_L,0.00f, 0f, 0f, 0f, 0.30f,  0f,     0f, -0.35f,0.75f,  0f,     0f, -0.35f,1.0f, 0f, 0f, 0f));

    static { SWIPE_L.tracks = new EnumMap<>(Role.class); SWIPE_L.shakes = new EnumMap<>(Role.class);
        // Mirror the right swipe across the body: negate y and z on every channel and swap sides.
        SWIPE_R.tracks.forEach((role, keys) -> {
            // Clone the keys so the right swipe's arrays stay unchanged.
            float[] mirrored = keys.clone();
            // Each keyframe is time, rx, ry, rz. Time and pitch (x) are kept; yaw (y) and roll (z)
            // flip sign.
            for (int i = 0; i < mirrored.length; i += 4) { mirrored[i + 2] = -mirrored[i + 2]; mirrored[i + 3] = -mirrored[i + 3]; }
            SWIPE_L.tracks.put(role.mirror(), mirrored);
        });
    }

    public final int duration;
    public final boolean melee;
    /**
     * SWIPE_L has a null builder, so its maps are assigned only in the static initializer. Until
     * that runs, touches and sample throw NullPointerException for it.
     */
    private Map<Role, float[]> tracks;
    /** Role -> {start, end, amplitude} for a procedural shake. */
    private Map<Role, float[]> shakes;

    Clip(int duration, boolean melee, Builder b) {
        this.duration = duration;
        this.melee = melee;
        if (b != null) {
            this.tracks = b.tracks;
            this.shakes = b.shakes;
        }
    }

    /**
     * Matching ignores case, using Locale.ROOT so the result does not depend on the default
     * locale. An unknown name returns null, and a null name throws NullPointerException.
     */
    public static Clip byName(String name) {
        try { return Clip.valueOf(name.toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException e) { return null; }
    }

    /**
     * Only keyframe tracks count. A role with a shake but no track is not touched.
     */
    public boolean touches(Role role) {
        return this.tracks.containsKey(role);
    }

    /** Samples every track and the procedural shakes at a normalized progress. */
    public Map<Role, Quaternionf> sample(float time) {
        Map<Role, Quaternionf> out = new EnumMap<>(Role.class);
        // One scratch buffer serves every track; eval overwrites all three channels, so nothing
        // carries over from the previous role.
        float[] ch = new float[3];
        for (Map.Entry<Role, float[]> track : this.tracks.entrySet()) {
            eval(track.getValue(), time, ch);
            // A shake is looked up only for roles that have a track, and it applies only inside
            // its inclusive window.
            float[] shake = this.shakes.get(track.getKey());
            if (shake != null && time >= shake[0] && time <= shake[1]) {
                // Progress times duration gives an unnormalized phase. For ROAR (30) at progress
                // 0.5 the y offset is sin(31.5) times the amplitude. The z channel uses a
                // different rate and 0.6 of the amplitude, so the two axes do not move in step.
                ch[1] += Mth.sin(time * this.duration * 2.1f) * shake[2];
                ch[2] += Mth.cos(time * this.duration * 1.7f) * shake[2] * 0.6f;
            }
            // Exact-zero rotations are left out of the map, which BodyPose treats as contributing
            // nothing.
            if (ch[0] == 0f && ch[1] == 0f && ch[2] == 0f) continue;
            // The arguments go in z, y, x order to match the z-y-x Euler convention.
            out.put(track.getKey(), new Quaternionf().rotationZYX(ch[2], ch[1], ch[0]));
        }
        return out;
    }

    /** Smoothed fade in/out envelope over a normalized progress. */
    public static float envelope(float progress) {
        // Ramps up over the first 15% and down over the last 20%, then takes the smaller ramp.
        // Progress 0.075 or 0.9 gives 0.5, and 0.5 gives 1. Progress outside 0..1 gives 0.
        return smooth(Math.min(Mth.clamp(progress / 0.15f, 0f, 1f), Mth.clamp((1f - progress) / 0.2f, 0f, 1f)));
    }

    /**
     * Keyframe times must be ascending, and the track must hold at least one keyframe because
     * track[0] is read.
     */
    private static void eval(float[] track, float time, float[] out) {
        int keys = track.length / 4;
        // Before the first keyframe, hold its values.
        if (time <= track[0]) { out[0] = track[1]; out[1] = track[2]; out[2] = track[3]; return; }
        for (int i = 0; i < keys - 1; i++) {
            float t0 = track[i * 4], t1 = track[(i + 1) * 4];
            if (time <= t1) {
                // Equal times jump straight to the later key instead of dividing by zero. Between
                // 0.35 and 0.60, time 0.475 maps to 0.5, which smooth returns as 0.5.
                float k = smooth(t1 > t0 ? (time - t0) / (t1 - t0) : 1f);
                for (int c = 0; c < 3; c++) {
                    out[c] = Mth.lerp(k, track[i * 4 + 1 + c], track[(i + 1) * 4 + 1 + c]);
                }
                return;
            }
        }
        // Past the last keyframe, hold its values.
        int last = (keys - 1) * 4;
        out[0] = track[last + 1]; out[1] = track[last + 2]; out[2] = track[last + 3];
    }

    private static float smooth(float x) {
        // Smoothstep 3x² − 2x³ has zero slope at 0 and 1. Input is expected in 0..1.
        return x * x * (3f - 2f * x);
    }

    private static Builder builder() {
        return new Builder();
    }

    /** Collects the keyframe tracks and shakes for one clip. */
    private static final class Builder {
        final Map<Role, float[]> tracks = new EnumMap<>(Role.class);
        final Map<Role, float[]> shakes = new EnumMap<>(Role.class);

        Builder track(Role role, float... keys) {
            // An empty list passes this check, but eval needs at least one keyframe.
            if (keys.length % 4 != 0) throw new IllegalArgumentException("keyframes for " + role);
            // A second track for the same role replaces the first.
            this.tracks.put(role, keys);
            return this;
        }

        Builder shake(Role role, float from, float to, float amplitude) {
            // From and to are normalized progress, and the amplitude is in radians.
            this.shakes.put(role, new float[] { from, to, amplitude });
            return this;
        }
    }
}
