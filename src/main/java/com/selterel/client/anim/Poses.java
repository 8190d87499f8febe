package com.selterel.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selterel.SelteRel;
import com.selterel.compat.Compat;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Safe entry points into the Epic Fight bridge. Every call checks that Epic Fight is present and
 * that the bridge has not failed before; the first failure disables it for the session.
 */
public final class Poses {

    /**
     * Once set, stays set for the session. Every entry point checks it through efAvailable.
     */
    private static boolean efBroken;

    private Poses() {
    }

    /** Entities whose render event ended up cancelled while Epic Fight is available. */
    private static final Set<Integer> EF_DRAWN = new HashSet<>();

    /**
     * Lowest priority with receiveCanceled, so this handler sees the final cancel state after
     * every other listener.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        if (event.isCanceled() && efAvailable()) {
            EF_DRAWN.add(event.getEntity().getId());
        } else {
            // Cleared on any uncancelled render, so the set holds only entities whose latest
            // render was cancelled.
            EF_DRAWN.remove(event.getEntity().getId());
        }
    }

    private static boolean efAvailable() {
        return !efBroken && Compat.epicFight();
    }

    private static void broken(Throwable t) {
        // Logs only the first failure; later ones just keep the flag set.
        if (!efBroken) {
            SelteRel.LOGGER.warn("Epic Fight pose bridge disabled (API mismatch?)", t);
        }
        efBroken = true;
    }

    public static boolean drawnByEpicFight(LivingEntity entity) {
        return EF_DRAWN.contains(entity.getId());
    }

    public static boolean animatedByEpicFight(LivingEntity entity) {
        if (!efAvailable()) {
            return false;
        }
        try {
            return EpicFightPose.drawsEntity(entity);
        } catch (Throwable t) {
            broken(t);
            return false;
        }
    }

    /** The entity's Epic Fight pose, or null when there is none. */
    public static BodyPose epicFight(LivingEntity entity, float pt) {
        if (!efAvailable()) {
            return null;
        }
        try {
            BodyPose pose = new BodyPose();
            return EpicFightPose.capture(entity, pt, pose) ? pose : null;
        } catch (Throwable t) {
            broken(t);
            return null;
        }
    }

    /**
     * Moves the pose stack's top entry to a joint's frame. On failure the stack is left as it was.
     */
    public static boolean epicFightJoint(LivingEntity entity, float pt, Role role, PoseStack poseStack) {
        if (!efAvailable()) {
            return false;
        }
        // jointFrame writes onto this scratch entry, so a false result or a throw can be undone by
        // one pop.
        poseStack.pushPose();
        try {
            if (EpicFightPose.jointFrame(entity, pt, role, poseStack)) {
                // Copy the joint frame down into the caller's entry instead of leaving an extra push.
                PoseStack.Pose joint = poseStack.last();
                // The joint entry is read before the pop; its matrices are then copied into the
                // caller's entry, leaving the stack depth unchanged.
                poseStack.popPose();
                poseStack.last().pose().set(joint.pose());
                poseStack.last().normal().set(joint.normal());
                return true;
            }
        } catch (Throwable t) {
            broken(t);
        }
        // Reached on false or on a throw, and restores the caller's entry.
        poseStack.popPose();
        return false;
    }

    public static boolean epicFightShell(LivingEntity entity, float pt, PoseStack poseStack, MultiBufferSource buffers,
                                         RenderType type, int light, int overlay,
                                         float r, float g, float b, float a, boolean helmet) {
        if (!efAvailable()) {
            return false;
        }
        try {
            return EpicFightPose.drawShell(entity, pt, poseStack, buffers, type, light, overlay, r, g, b, a, helmet);
        } catch (Throwable t) {
            broken(t);
            return false;
        }
    }
}
