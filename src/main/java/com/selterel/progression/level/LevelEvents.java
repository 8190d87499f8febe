/*
 * Connects game events to the level system. On server start it reloads the progression rules and,
 * if configured, switches off the RPG System's own skill points. A player killed by a boss gets a
 * "boss_setback" flag in "tc_prog" during the death event. clone copies that compound to the new
 * player entity, and respawn consumes the flag and calls ClassLevels.bossSetback. skillPoints and
 * watchEP keep their counters in the same compound.
 */
package com.selterel.progression.level;

import com.selterel.SelteRel;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.progression.net.RpgStatSync;
import com.selterel.progression.rpg.Rpg;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/** Event hub of the level system (death/clone/respawn/logged-in/server). */
@EventBusSubscriber(modid = "tensura_classes")
public final class LevelEvents {
    private LevelEvents() {}

    /**
     * Entity types in the common "c:bosses" tag count as bosses without the field scan.
     */
    static final TagKey<EntityType<?>> BOSSES = TagKey.create(
            Registries.ENTITY_TYPE, ResourceLocation.parse("c:bosses"));

    /**
     * Caches the boss bar scan per entity class so reflection runs once per class.
     */
    private static final Map<Class<?>, Boolean> HAS_BAR = new HashMap<>();

    @SubscribeEvent
    public static void started(ServerStartedEvent e) {
        ProgressionRules.load();
        RaceLine.clear();
        // The RPG System's EP-level skill points are switched off only when this mod's level
        // points replace them and that mod is loaded; a failure is logged and startup continues.
        if (ProgressionRules.get().replace_rpg_skill_points && Rpg.loaded()) {
            try { RpgSp.disableRpgSp(); } catch (Throwable t) {
                SelteRel.LOGGER.warn("Could not switch off the RPG System's EP-level SP: {}", t.toString());
            }
        }
    }

    public static boolean isBoss(Entity e) {
        if (e == null) return false;
        if (e.getType().is(BOSSES)) return true;
        // any entity class that declares a boss bar field counts as a boss
        return HAS_BAR.computeIfAbsent(e.getClass(), cls -> {
            // Walks the class and every superclass below Object, so a boss bar declared in a
            // parent class also counts.
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (BossEvent.class.isAssignableFrom(f.getType())) return true;
                }
            }
            return false;
        });
    }

    /** Returns the killer as is; owned entities are not resolved to their owner. */
    static Entity killer(Entity direct) {
        if (direct instanceof OwnableEntity o && o.getOwner() != null) return direct;
        return direct;
    }

    // ───────── death bookkeeping ─────────

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void death(LivingDeathEvent e) {
        // Runs at highest priority so the skip-drop flag is set before lower-priority death
        // listeners run.
        LivingEntity dead = e.getEntity();
        if (dead.level().isClientSide) return;
        Entity killer = e.getSource().getEntity();
        // non-player deaths without a killer drop no EP
        if (killer == null && !(dead instanceof Player)
                && ProgressionRules.get().no_ep_from_environment_deaths) {
            try {
                TensuraStorages.getExistenceFrom(dead).setSkippingEPDrop(true);
            } catch (Throwable ignored) {}
        }
        // a player made a kill: stamp time for the EP audit log
        if (killer instanceof ServerPlayer sp) {
            // The kill time is read by watchEP to tell kill gains from unexplained ones.
            LAST_KILL.put(sp.getUUID(), sp.level().getGameTime());
        }
        // player killed by a boss → flag the player for the respawn setback
        if (dead instanceof ServerPlayer sp && isBoss(killer(killer))) {
            // The flag is stored rather than acted on here; the setback is applied to the
            // respawned player.
            CompoundTag bag = ClassLevels.tag(sp);
            bag.putBoolean("boss_setback", true);
            ClassLevels.save(sp, bag);
        }
    }

    // ───────── persistence ─────────

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        // Only these two compounds are carried over, and both are deep-copied so the old and new
        // player do not share tags.
        for (String key : new String[]{"tc_prog", "tc_bestiary"}) {
            if (e.getOriginal().getPersistentData().contains(key)) {
                e.getEntity().getPersistentData().put(key, e.getOriginal().getPersistentData().getCompound(key).copy());
            }
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        try { RpgStatSync.send(sp, true); } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        try { RpgStatSync.send(sp, true); } catch (Throwable ignored) {}
        // Leaving the End is a respawn without a death, so no setback is applied.
        if (e.isEndConquered()) return;
        CompoundTag bag = ClassLevels.tag(sp);
        if (!bag.getBoolean("boss_setback")) return;
        // The flag is removed and saved before the setback so it takes effect once per boss death.
        bag.remove("boss_setback");
        ClassLevels.save(sp, bag);
        ClassLevels.bossSetback(sp);
        // Stats are sent again after the setback so the client receives the values it produced.
        try { RpgStatSync.send(sp, true); } catch (Throwable ignored) {}
    }

    // ───────── skill points from levels (delta model) ─────────

    /** Grants/recalls RPG System skill points to match the current class level. */
    public static void skillPoints(ServerPlayer sp) {
        if (!Rpg.loaded()) return;
        PlayerClassData d = ClassLogic.data(sp);
        // A player without a class counts as level 0, which is owed no points.
        int level = d.hasClass() ? d.level : 0;
        CompoundTag bag = ClassLevels.tag(sp);
        int paid = bag.getInt("sp_level_paid");
        if (!bag.getBoolean("sp_levels_v1")) {
            // first run with this system: settle existing levels without a retro windfall
            bag.putBoolean("sp_levels_v1", true);
            bag.putInt("sp_level_paid", level);
            ClassLevels.save(sp, bag);
            return;
        }
        if (level == paid) return;
        // Only the difference between owed and paid totals is added, and it may be negative. With
        // the default brackets, paid 6 and level 8 give 3 + 3 = 6 points, and a drop from 8 to 7
        // gives -3.
        int delta = ProgressionRules.skillPointsUpTo(level) - ProgressionRules.skillPointsUpTo(paid);
        try { RpgSp.add(sp, delta); } catch (Throwable ignored) {}
        // The paid level is advanced even if adding the points threw.
        bag.putInt("sp_level_paid", level);
        ClassLevels.save(sp, bag);
        if (delta > 0) {
            sp.sendSystemMessage(Component.translatable("tensura_classes.level.sp", delta)
                    .withStyle(ChatFormatting.AQUA));
        } else if (delta < 0) {
            sp.sendSystemMessage(Component.translatable("tensura_classes.level.sp_lost", -delta)
                    .withStyle(ChatFormatting.RED));
        }
    }

    // ───────── EP audit log ─────────

    private static final Map<UUID, Long> LAST_KILL = new HashMap<>();

    public static void watchEP(ServerPlayer sp) {
        if (!ProgressionRules.get().log_unexplained_ep) return;
        double ep;
        try { ep = EnergyHelper.getBaseMaxEP(sp); } catch (Throwable t) { return; }
        CompoundTag bag = ClassLevels.tag(sp);
        // A zero last value means no earlier reading, so the first call only records the EP.
        double last = bag.getDouble("ep_seen");
        long now = sp.level().getGameTime();
        // Gains of 0.5 EP or less are not checked.
        if (last > 0 && ep > last + 0.5) {
            // unexplained = a gain without a kill in the last 60 ticks
            Long kill = LAST_KILL.get(sp.getUUID());
            // 60 game ticks is the 3-second window named in the log message.
            if (kill == null || now - kill > 60) {
                SelteRel.LOGGER.info("[Tensura Classes] Unexplained base EP gain for {}: {} -> {} (+{}), no kill in the last 3s",
                        sp.getScoreboardName(), Math.round(last), Math.round(ep), Math.round(ep - last));
            }
        }
        // The reading is saved on each call, so the next call compares against it even when no
        // gain was logged.
        bag.putDouble("ep_seen", ep);
        ClassLevels.save(sp, bag);
    }
}
