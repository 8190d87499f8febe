package com.selterel.client.morph;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selterel.SelteRel;
import com.selterel.client.ClientHooks;
import com.selterel.client.anim.BodyPose;
import com.selterel.client.anim.MorphActions;
import com.selterel.client.anim.Poses;
import com.selterel.client.anim.VanillaPose;
import com.selterel.morph.Forms;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Quaternionf;

/**
 * Draws the player as their current morph form.
 *
 * <p>Model forms ({@code kind: model}) are drawn through a {@link PartModel} rig. Entity forms get
 * a pooled puppet entity that is drawn through its own EntityRenderer in place of the player. A
 * model form whose model cannot be resolved lets the player model draw itself, optionally scaled
 * by the form's fallback size.</p>
 */
public final class MorphRenderer {
    private MorphRenderer() {
    }

    /**
     * Keyed by player entity id, with one puppet per player, replaced when the form or level
     * differs and pruned each client tick.
     */
    private static final Map<Integer, Puppet> PUPPETS = new HashMap<>();
    /** Forms that failed to render - drawn as the player from then on, no retries. */
    private static final Set<String> BROKEN = new HashSet<>();
    /** Players whose fallback {@link Forms#FALLBACK_SCALE} matrix push is active this frame. */
    private static final Set<Integer> SCALED = new HashSet<>();

    private record Puppet(String form, Entity entity) {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        String id = ClientHooks.formOf(player.getId());
        if (id.isEmpty() || BROKEN.contains(id)) {
            return;
        }
        Forms.Form form = Forms.get(id);
        if (form == null) {
            return;
        }
        float pt = event.getPartialTick();
        PoseStack pose = event.getPoseStack();

        // model form with no resolvable model: the player draws itself, scaled by the form's
        // fallback scale when one is set
        if (form.isModel() && !PartModel.exists(form.model())) {
            Float scale = Forms.FALLBACK_SCALE.get(id);
            // Push only while uncancelled, because the matching pop happens in Post; a scale of
            // exactly 1 needs no push.
            if (scale != null && scale != 1.0f && !event.isCanceled()) {
                pose.pushPose();
                pose.scale(scale, scale, scale);
                SCALED.add(player.getId());
            }
            return; // stays uncancelled: the vanilla player draws (and the Post pops the push)
        }
        if (form.traits().contains(Forms.Trait.OVERLAY)) {
            return; // the overlay draws in Post
        }
        // The pop sits in finally, so the stack stays balanced even when drawing throws.
        pose.pushPose();
        boolean rendered;
        try {
            rendered = form.isModel()
                    ? renderModel(player, form, pt, pose, event.getMultiBufferSource(),
                    event.getPackedLight(), Poses.epicFight(player, pt))
                    : renderEntity(player, form, pt, pose, event.getMultiBufferSource(),
                    event.getPackedLight());
        } catch (Throwable t) {
            SelteRel.LOGGER.warn("Morph form {} failed to render, falling back to the player model", id, t);
            // From now on every player using this form is drawn as the player, and onHand stops
            // hiding the hand for it.
            BROKEN.add(id);
            rendered = false;
        } finally {
            pose.popPose();
        }
        // False means no rig or puppet could be made, so the vanilla player still draws.
        if (rendered) {
            event.setCanceled(true);
        }
    }

    /**
     * Pops the fallback scale pushed in {@link #onRenderPlayer} and draws overlay model forms on
     * top of the player, posed from Epic Fight when it draws the player, otherwise from the
     * rotations already set on the vanilla player model.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        // Undo only this player's fallback push, before the early returns below can skip it.
        if (SCALED.remove(player.getId())) {
            event.getPoseStack().popPose();
        }
        String id = ClientHooks.formOf(player.getId());
        if (id.isEmpty() || BROKEN.contains(id)) {
            return;
        }
        Forms.Form form = Forms.get(id);
        if (form == null || !form.isModel() || !form.traits().contains(Forms.Trait.OVERLAY)) {
            return;
        }
        float pt = event.getPartialTick();
        BodyPose pose = Poses.drawnByEpicFight(player)
                ? Poses.epicFight(player, pt)
                : null;
        // epicFight may return null even when Epic Fight draws the player; the vanilla rotations
        // are used then.
        if (pose == null) {
            // the player model's parts already hold this frame's rotations; the morph copies them
            pose = VanillaPose.capture(event.getRenderer().getModel());
        }
        PoseStack stack = event.getPoseStack();
        stack.pushPose();
        try {
            renderModel(player, form, pt, stack, event.getMultiBufferSource(), event.getPackedLight(), pose);
        } catch (Throwable t) {
            SelteRel.LOGGER.warn("Morph form {} failed to render", id, t);
            BROKEN.add(id);
        } finally {
            stack.popPose();
        }
    }

    // ================================================================ entity fallback

    private static boolean renderEntity(Player player, Forms.Form form, float pt, PoseStack pose,
                                        MultiBufferSource buffers, int light) {
        Entity puppet = puppet(player, form);
        if (puppet == null) {
            return false;
        }
        copy(player, puppet);
        EntityRenderer<? super Entity> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(puppet);
        float scale = form.renderScale();
        if (scale != 1.0f) {
            // The render scale is applied around the player's feet, before the puppet's renderer
            // draws at the player's interpolated yaw.
            pose.scale(scale, scale, scale);
        }
        renderer.render(puppet, Mth.lerp(pt, player.yRotO, player.getYRot()), pt, pose, buffers, light);
        return true;
    }

    private static Entity puppet(Player player, Forms.Form form) {
        Puppet cached = PUPPETS.get(player.getId());
        // A cached puppet is reused only for the same form in the same level; otherwise a fresh
        // one replaces the map entry.
        if (cached != null && cached.form.equals(form.id()) && cached.entity.level() == player.level()) {
            return cached.entity;
        }
        EntityType<?> type = form.type();
        if (type == null) {
            return null;
        }
        Entity puppet = type.create(player.level());
        if (puppet == null) {
            return null;
        }
        puppet.setSilent(true);
        puppet.noPhysics = true;
        PUPPETS.put(player.getId(), new Puppet(form.id(), puppet));
        return puppet;
    }

    /**
     * Mirrors the animation-relevant state of {@code player} onto the puppet.
     */
    private static void copy(Player player, Entity puppet) {
        // The old positions are copied too, so the puppet's partial-tick interpolation matches the
        // player's.
        puppet.setPosRaw(player.getX(), player.getY(), player.getZ());
        puppet.xo = player.xo;
        puppet.yo = player.yo;
        puppet.zo = player.zo;
        puppet.xOld = player.xOld;
        puppet.yOld = player.yOld;
        puppet.zOld = player.zOld;
        puppet.setYRot(player.getYRot());
        puppet.yRotO = player.yRotO;
        puppet.setXRot(player.getXRot());
        puppet.xRotO = player.xRotO;
        puppet.setOnGround(player.onGround());
        puppet.setShiftKeyDown(player.isShiftKeyDown());
        puppet.setSprinting(player.isSprinting());
        puppet.tickCount = player.tickCount;
        puppet.setDeltaMovement(player.getDeltaMovement());

        if (puppet instanceof LivingEntity living) {
            living.yBodyRot = player.yBodyRot;
            living.yBodyRotO = player.yBodyRotO;
            living.yHeadRot = player.yHeadRot;
            living.yHeadRotO = player.yHeadRotO;
            living.attackAnim = player.attackAnim;
            living.oAttackAnim = player.oAttackAnim;
            living.swinging = player.swinging;
            living.swingTime = player.swingTime;
            living.hurtTime = player.hurtTime;
            living.hurtDuration = player.hurtDuration;
            living.deathTime = player.deathTime;
        }
    }

    // ================================================================ model

    private static boolean renderModel(Player player, Forms.Form form, float pt, PoseStack pose,
                                       MultiBufferSource buffers, int light, BodyPose body) {
        PartModel model = PartModel.get(form.model());
        if (model == null) {
            return false;
        }
        MorphActions.Sample action = MorphActions.sample(player, pt);
        // fade changes the passed pose itself before the rig reads it.
        if (body != null && action != null) {
            body.fade(action.clip(), action.envelope());
        }
        // a pose with a root rotation replaces the body-yaw facing below
        boolean posing = body != null && body.root != null;
        float bodyYaw = Mth.rotLerp(pt, player.yBodyRotO, player.yBodyRot);
        float headYaw = Mth.rotLerp(pt, player.yHeadRotO, player.yHeadRot);
        float pitch = player.getViewXRot(pt);
        float bob = player.tickCount + pt;
        float limb = player.walkAnimation.position(pt);
        float speed = Math.min(1.0f, player.walkAnimation.speed(pt));
        boolean flying = player.getAbilities().flying || player.isFallFlying();

        boolean limbs = body != null && body.limbs;
        // Head yaw is relative to the body and wrapped into -180..180, e.g. head 350 and body 10
        // give -20.
        model.animate(limb, speed, bob, Mth.wrapDegrees(headYaw - bodyYaw), pitch,
                0.0f, flying, player.isInWater(), limbs, body != null && body.headLook);

        model.retarget(body, action);

        if (posing) {
            pose.mulPose(body.root);
        } else {
            // For example, a body yaw of 90 turns the rig 90 degrees about Y.
            pose.mulPose(Axis.YP.rotationDegrees(180.0f - bodyYaw));
        }
        if (flying) {
            // Only a fraction of the view pitch tilts a flying rig, e.g. pitch 40 gives 16 and
            // pitch 90 is clamped to 25.
            pose.mulPose(Axis.XP.rotationDegrees(Mth.clamp(pitch * 0.4f, -25.0f, 25.0f)));
        }
        // positive render scale is relative to the model's own scale; negative is an absolute
        // target height
        float scaleF = form.renderScale() < 0
                ? -form.renderScale() / Math.max(0.1f, model.height)
                : model.scale * form.renderScale();
        float heightF = model.height * scaleF;
        if (body != null) {
            // root offset → world units
            float unit = heightF / 1.8f;
            float lift = heightF * 0.4f; // a clamp so a weird keyframe cannot tear the rig off
            pose.translate(
                    Mth.clamp(body.rootOffset.x * unit, -lift, lift),
                    Mth.clamp(body.rootOffset.y * unit, -lift, lift),
                    Mth.clamp(body.rootOffset.z * unit, -lift, lift));
        }
        // tilt the rig about its mid-height, corrected for the stack's 180° Z flip; skipped for an
        // identity rotation
        Quaternionf tilt = PartModel.rootRotation(body, action);
        // A |w| of at least 0.99999 means a turn under about half a degree, so it is treated as
        // none.
        if (Math.abs(tilt.w) < 0.99999f) {
            Quaternionf flip = new Quaternionf().rotationZ(Mth.PI);
            // The 180 degree Z rotation matches the later scale(-1, -1, 1), so conjugating by it
            // expresses the tilt in the model's y-down frame.
            pose.rotateAround(new Quaternionf(flip).mul(tilt).mul(flip.conjugate()), 0, heightF * 0.5f, 0);
        }
        pose.scale(scaleF, scaleF, scaleF);
        pose.scale(-1.0f, -1.0f, 1.0f); // models are authored y-down

        // shift the model so its ground plane meets the entity's feet
        pose.translate(0, -model.groundOffset, 0);

        // The overlay carries only the hurt-red state, with no white flash.
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0.0f);
        // -1 when the form has no tint entry.
        int tint = Forms.TINT.getOrDefault(form.id(), -1);
        model.render(pose, buffers.getBuffer(
                        RenderType.entityTranslucent(model.texture)), light, overlay, PartModel.Pass.MAIN, tint);
        if (model.hasGlowBones()) {       // emissive bones, fullbright
            model.render(pose, buffers.getBuffer(
                    RenderType.eyes(model.texture)), 0xF000F0, overlay, PartModel.Pass.GLOW_BONES);
        }
        if (model.glow != null) {          // whole glow texture overlay
            model.render(pose, buffers.getBuffer(
                    RenderType.eyes(model.glow)), 0xF000F0, overlay, PartModel.Pass.MAIN); // fullbright
        }
        return true;
    }

    // ================================================================ housekeeping

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            // Without a level there is nothing to draw, so the puppets and running actions are
            // dropped.
            PUPPETS.clear();
            MorphActions.clear();
            return;
        }
        MorphActions.tick();
        // rising edge of a vanilla swing → the form's melee action
        for (Player player : level.players()) {
            if (ClientHooks.formOf(player.getId()).isEmpty()) {
                continue;
            }
            // swingTime is 0 only on the first tick of a swing, so each swing starts the melee
            // action once.
            if (player.swinging && player.swingTime == 0) {
                MorphActions.play(player, "melee", rigOf(player));
            }
        }
        var it = PUPPETS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            // Drop the puppets of players who left or whose form changed.
            if (!(level.getEntity(entry.getKey()) instanceof Player player)
                    || !entry.getValue().form.equals(ClientHooks.formOf(player.getId()))) {
                it.remove();
            } else if (entry.getValue().entity instanceof LivingEntity living) {
                // advance the puppet's walk animation
                living.walkAnimation.update(player.walkAnimation.speed(), 1.0f);
            }
        }
    }

    /**
     * The morph rig of an entity's current form, or null when the form is not a model form.
     */
    public static PartModel rigOf(Entity entity) {
        Forms.Form form = Forms.get(ClientHooks.formOf(entity.getId()));
        // Null also when the entity has no known form or the rig cannot be loaded.
        return form != null && form.isModel() ? PartModel.get(form.model()) : null;
    }

    /** Hides the first-person hand while a non-overlay form is drawn in place of the player. */
    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        Forms.Form form = Forms.get(ClientHooks.formOf(mc.player.getId()));
        if (form != null
                && !form.traits().contains(Forms.Trait.OVERLAY) && !BROKEN.contains(form.id())
                && (form.isModel() ? PartModel.exists(form.model()) : puppet(mc.player, form) != null)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Dropping BROKEN lets failed forms be retried after the next login.
        PUPPETS.clear();
        BROKEN.clear();
        MorphActions.clear();
        PartModel.clear();
        ClientHooks.FORMS.clear();
    }
}
