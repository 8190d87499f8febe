/*
 * Loads a box-built rig from a JSON resource on the classpath, caches it per id, poses its bones
 * and emits every box face as a textured quad. get hands out the model that load parsed; each
 * frame animate first resets every bone's rotation and applies procedural motion, then retarget
 * replaces or extends those rotations from a pose and a clip, and render walks the bones,
 * composing each one's ancestors about their pivots. Rotations live on the cached instance, so
 * every caller of the same id shares, and overwrites, one pose.
 */
package com.selterel.client.morph;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selterel.SelteRel;
import com.selterel.client.anim.BodyPose;
import com.selterel.client.anim.MorphActions;
import com.selterel.client.anim.Role;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/**
 * The rig of a model-backed morph form: bones read from
 * {@code assets/tensura_classes/models/morph/<id>.json}, each with a role from its name, posed
 * procedurally and from poses/clips, and drawn as boxes. A model id without a resource does not
 * exist, and the player model draws itself instead.
 */
public final class PartModel implements MorphActions.RigInfo {

    /**
     * MAIN draws every bone, glowing ones included; GLOW_BONES draws only bones whose JSON sets
     * "glow" to true.
     */
    public enum Pass { MAIN, GLOW_BONES }

    /**
     * Keyed by model id. computeIfAbsent records no mapping when load returns null, so a missing
     * or unreadable model is looked up again on each get.
     */
    private static final Map<String, PartModel> CACHE = new HashMap<>();

    /** The six faces of a box: four corners (bit 1 = x, 2 = y, 4 = z at the box's far side), counter-clockwise
     *  seen from outside, then the face's normal. */
    private static final int[][] FACES = {
            {0, 4, 6, 2, -1, 0, 0}, {1, 3, 7, 5, 1, 0, 0}, {0, 1, 5, 4, 0, -1, 0},
            {2, 6, 7, 3, 0, 1, 0}, {0, 2, 3, 1, 0, 0, -1}, {4, 5, 7, 6, 0, 0, 1}};

    /** One bone: pivot and boxes in model units (y-down), with its current rotation. */
    private static final class Bone {
        String name;
        /**
         * Resolved only against bones listed earlier in the file; a later or unknown parent name
         * leaves null, and the bone is drawn as a root.
         */
        Bone parent;
        Role role;
        boolean glow;
        float px, py, pz;
        /**
         * Each box is {fromX, fromY, fromZ, toX, toY, toZ}; render picks the from or to value per
         * axis from a corner's bits.
         */
        final List<float[]> boxes = new ArrayList<>();
        /**
         * The bone's local rotation about its pivot, rewritten by animate and then retarget before
         * each render.
         */
        final Quaternionf rot = new Quaternionf();
    }

    private final List<Bone> bones = new ArrayList<>();
    private final Set<Role> roles = EnumSet.noneOf(Role.class);
    /**
     * Stays 16 until load replaces it with the vertical span of all boxes, at least 1.
     */
    public float height = 16.0f;
    /**
     * Overridden by the JSON "scale" value; render itself does not apply it.
     */
    public float scale = 1.0f / 16.0f;
    /**
     * The largest box y (y points down), so the lowest edge of the rig; never below 0 because the
     * search starts at 0.
     */
    public float groundOffset;
    /**
     * Always derived from the id; glow stays null unless the JSON names one.
     */
    public ResourceLocation texture;
    public ResourceLocation glow;

    private static String path(String id) {
        return "assets/tensura_classes/models/morph/" + id + ".json";
    }

    /**
     * Checks only that the file is there; a file that fails to parse still makes get return null.
     */
    public static boolean exists(String id) {
        return PartModel.class.getClassLoader().getResource(path(id)) != null;
    }

    /**
     * Returns null when the resource is missing or unreadable.
     */
    public static PartModel get(String id) {
        return CACHE.computeIfAbsent(id, PartModel::load);
    }

    public static void clear() {
        CACHE.clear();
    }

    private static PartModel load(String id) {
        try (InputStream in = PartModel.class.getClassLoader().getResourceAsStream(path(id))) {
            if (in == null) return null;
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            PartModel m = new PartModel();
            m.texture = ResourceLocation.fromNamespaceAndPath("tensura_classes", "textures/morph/" + id + ".png");
            // The glow texture is given as a full resource location string, not derived from the
            // id.
            if (o.has("glow")) m.glow = ResourceLocation.parse(o.get("glow").getAsString());
            if (o.has("scale")) m.scale = o.get("scale").getAsFloat();
            Map<String, Bone> byName = new HashMap<>();
            float top = 0, bottom = 0;
            // A missing "bones" array makes this loop throw, and the catch below then returns
            // null.
            for (JsonElement e : o.getAsJsonArray("bones")) {
                JsonObject b = e.getAsJsonObject();
                Bone bone = new Bone();
                bone.name = b.get("name").getAsString();
                // Parents must precede their children in the file; this lookup only sees bones
                // already added to byName.
                bone.parent = b.has("parent") ? byName.get(b.get("parent").getAsString()) : null;
                bone.role = Role.classify(bone.name);
                bone.glow = b.has("glow") && b.get("glow").getAsBoolean();
                // Needs at least three numbers; a shorter array throws and the whole model is
                // rejected.
                float[] pivot = floats(b.getAsJsonArray("pivot"));
                bone.px = pivot[0];
                bone.py = pivot[1];
                bone.pz = pivot[2];
                if (b.has("cubes")) for (JsonElement c : b.getAsJsonArray("cubes")) {
                    float[] box = new float[6];
                    System.arraycopy(floats(c.getAsJsonObject().getAsJsonArray("from")), 0, box, 0, 3);
                    System.arraycopy(floats(c.getAsJsonObject().getAsJsonArray("to")), 0, box, 3, 3);
                    bone.boxes.add(box);
                    // Both bounds start at 0, so the origin always counts. Example: boxes spanning
                    // y from -24 to 0 give top -24, bottom 0; boxes spanning only 2 to 10 give top
                    // 0, bottom 10.
                    top = Math.min(top, Math.min(box[1], box[4]));
                    bottom = Math.max(bottom, Math.max(box[1], box[4]));
                }
                byName.put(bone.name, bone);
                m.bones.add(bone);
                if (bone.role != Role.NONE) m.roles.add(bone.role);
            }
            // From the examples above: height 24 with groundOffset 0, or height 10 with
            // groundOffset 10.
            m.height = Math.max(1.0f, bottom - top);
            m.groundOffset = bottom;
            return m;
        } catch (Exception e) {
            SelteRel.LOGGER.warn("Morph model {} could not be read: {}", id, e.toString());
            return null;
        }
    }

    private static float[] floats(JsonArray a) {
        float[] f = new float[a.size()];
        for (int i = 0; i < f.length; i++) f[i] = a.get(i).getAsFloat();
        return f;
    }

    @Override
    public boolean has(Role role) {
        return roles.contains(role);
    }

    public boolean hasGlowBones() {
        for (Bone b : bones) if (b.glow) return true;
        return false;
    }

    /** The ROOT rotation of the pose followed by the clip's; identity when neither has one. */
    public static Quaternionf rootRotation(BodyPose body, MorphActions.Sample action) {
        // Post-multiplies: the pose's ROOT rotation is applied first, then the clip's; retarget
        // skips ROOT, so the caller applies this result itself.
        Quaternionf q = new Quaternionf();
        if (body != null && body.get(Role.ROOT) != null) q.mul(body.get(Role.ROOT));
        if (action != null && action.get(Role.ROOT) != null) q.mul(action.get(Role.ROOT));
        return q;
    }

    /** Procedural motion: walk/swim/fly swing of the limbs and the head look, unless a pose drives them. */
    public void animate(float limb, float speed, float bob, float headYaw, float pitch, float unused,
                        boolean flying, boolean inWater, boolean limbsDriven, boolean headDriven) {
        // Limb angle in radians: amplitude 1.4 × speed, e.g. limb 0 and speed 1 give 1.4 rad; arms
        // and legs use it with opposite signs.
        float swing = Mth.cos(limb * 0.6662f) * 1.4f * speed;
        // Wing beat follows bob, with a 0.6 rad amplitude in flight and a 0.1 rad idle flutter
        // otherwise.
        float flap = Mth.cos(bob * 0.3f) * (flying ? 0.6f : 0.1f);
        for (Bone b : bones) {
            // Reset first so any bone with no case, or a driven head or limb, starts retarget from
            // rest.
            b.rot.identity();
            switch (b.role) {
                case HEAD -> { if (!headDriven) b.rot.rotationYXZ(headYaw * Mth.DEG_TO_RAD, pitch * Mth.DEG_TO_RAD, 0); }
                // Right arm swings with the left leg and left arm with the right leg; in water the
                // swing is halved, and in flight the limbs stay at rest.
                case ARM_R, LEG_L -> { if (!limbsDriven && !flying) b.rot.rotationX(inWater ? swing * 0.5f : swing); }
                case ARM_L, LEG_R -> { if (!limbsDriven && !flying) b.rot.rotationX(inWater ? -swing * 0.5f : -swing); }
                // Wings flap whether or not limbs are pose-driven.
                case WING_R -> b.rot.rotationZ(flap);
                case WING_L -> b.rot.rotationZ(-flap);
                case TAIL -> b.rot.rotationY(Mth.sin(bob * 0.1f) * 0.15f);
                default -> { }
            }
        }
    }

    /** Applies the captured pose, then the action clip, to the bones by role. */
    public void retarget(BodyPose body, MorphActions.Sample action) {
        for (Bone b : bones) {
            // NONE bones keep their procedural rotation; ROOT is left to rootRotation.
            if (b.role == Role.NONE || b.role == Role.ROOT) continue;
            // A pose value replaces the procedural rotation outright.
            if (body != null && body.get(b.role) != null) b.rot.set(body.get(b.role));
            // The clip composes on top of whatever the bone now holds, pose or procedural.
            if (action != null && action.get(b.role) != null) b.rot.mul(action.get(b.role));
        }
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, Pass pass) {
        // A tint of -1 has every ARGB bit set: opaque white, leaving texture colours as they are.
        render(pose, buffer, light, overlay, pass, -1);
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, Pass pass, int tint) {
        for (Bone b : bones) {
            if (pass == Pass.GLOW_BONES && !b.glow) continue;
            pose.pushPose();
            // Pushed per bone so the full ancestor chain is rebuilt from the caller's pose each
            // time.
            transform(pose, b);
            for (float[] box : b.boxes) {
                for (int[] face : FACES) {
                    for (int k = 0; k < 4; k++) {
                        int i = face[k];
                        // Corner bit 1 chooses x, 2 chooses y, 4 chooses z from the far side; UVs
                        // run (0,0), (1,0), (1,1), (0,1), so each face shows the whole texture.
                        buffer.addVertex(pose.last(), (i & 1) == 0 ? box[0] : box[3], (i & 2) == 0 ? box[1] : box[4],
                                (i & 4) == 0 ? box[2] : box[5]).setColor(tint).setUv(k == 1 || k == 2 ? 1 : 0, k >= 2 ? 1 : 0)
                                .setLight(light).setOverlay(overlay).setNormal(pose.last(), face[4], face[5], face[6]);
                    }
                }
            }
            pose.popPose();
        }
    }

    /**
     * Recursion applies the root's transform first, so a parent's rotation carries its children;
     * cycles cannot occur because parents precede children.
     */
    private static void transform(PoseStack pose, Bone b) {
        if (b.parent != null) transform(pose, b.parent);
        // Translating to the pivot, rotating and translating back turns the bone about its pivot
        // instead of the model origin.
        pose.translate(b.px, b.py, b.pz);
        pose.mulPose(b.rot);
        pose.translate(-b.px, -b.py, -b.pz);
    }
}
