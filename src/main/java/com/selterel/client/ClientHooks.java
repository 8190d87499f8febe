package com.selterel.client;

import com.selterel.client.anim.MorphActions;
import com.selterel.client.morph.MorphRenderer;
import com.selterel.data.PlayerClassData;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class ClientHooks {
    private ClientHooks() {}

    public static final PlayerClassData DATA = new PlayerClassData();

    /** Bumped on every sync so open screens can rebuild. */
    public static long version = 0L;

    /** Synced morph form per entity id, used for rendering and hitbox. */
    public static final Map<Integer, String> FORMS = new HashMap<>();

    /** Applies a class-data sync and refreshes an open tree screen. */
    public static void onSync(CompoundTag tag) {
        // Loads the synced tag into DATA.
        DATA.fromSyncTag(tag);
        // Open screens compare against this counter to know they must rebuild.
        version++;
        // Only an open tree screen is refreshed; other screens are left alone.
        if (Minecraft.getInstance().screen instanceof ClassTreeScreen s) s.onDataChanged();
    }

    /** Morph form of an entity id, "" if in base form. */
    public static String formOf(int entityId) {
        return FORMS.getOrDefault(entityId, "");
    }

    /**
     * Plays a morph action animation on the entity with the given id. The rig comes from
     * {@link MorphRenderer#rigOf}, or else from the first lookup in {@link MorphActions#RIGS}
     * that returns one.
     */
    public static void onMorphAction(int entityId, String anim) {
        ClientLevel level = Minecraft.getInstance().level;
        Entity entity = level != null ? level.getEntity(entityId) : null;
        if (entity == null) return;
        // The renderer's rig takes precedence; otherwise RIGS is tried in list order.
        MorphActions.RigInfo rig = MorphRenderer.rigOf(entity);
        if (rig == null) {
            for (Function<Entity, MorphActions.RigInfo> f : MorphActions.RIGS) {
                rig = f.apply(entity);
                if (rig != null) break;
            }
        }
        // The rig may still be null here when no lookup matched.
        MorphActions.play(entity, anim, rig);
    }

    /**
     * Stores an entity's synced morph form, mirrors it into the local player's data
     * and refreshes the entity's dimensions.
     */
    public static void onMorph(int entityId, String morphId) {
        // Null or empty means base form; removing the entry makes formOf return "".
        if (morphId == null || morphId.isEmpty()) FORMS.remove(entityId); else FORMS.put(entityId, morphId);
        Minecraft mc = Minecraft.getInstance();
        // Only the local player's own morph is mirrored, stored as "" rather than null.
        if (mc.player != null && mc.player.getId() == entityId) DATA.morph = morphId == null ? "" : morphId;
        if (mc.level == null) return;
        Entity e = mc.level.getEntity(entityId);
        // Recomputes the hitbox for the new form.
        if (e != null) e.refreshDimensions();
    }
}
