/*
 * Ties a player's class level to their base Max EP along a race line. tick first runs a one-time
 * recalculation of the level. It then promotes the level toward the EP target while each level's
 * gate requirements pass, caps base EP below the next threshold when that gate fails, and mirrors
 * progress into class XP. bossSetback and revokeAbove handle level loss, stripping nodes and
 * granted skills above the new level. Per-player state lives in the persistent "tc_prog" compound,
 * read with tag and written back with save.
 */
package com.selterel.progression.level;

import com.selterel.SelteRel;
import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.logic.Requirements;
import com.selterel.progression.rpg.Rpg;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/** The race-line level engine: class level follows base Max EP. */
public final class ClassLevels {
    private ClassLevels() {}

    // ───────── base EP ─────────

    static double baseEP(ServerPlayer sp) {
        // Any failure reading base Max EP yields 0, which makes setBaseEP do nothing and
        // nextLevelEP report 0.
        try { return EnergyHelper.getBaseMaxEP(sp); } catch (Throwable t) { return 0; }
    }

    /** Lowers base Max EP to the given value (never raises it). */
    static void setBaseEP(ServerPlayer sp, double newBase) {
        double current = baseEP(sp);
        if (current <= 0 || newBase >= current) return;
        // Both base maxima are scaled by one ratio: current 1000 and newBase 600 give factor 0.6,
        // and a negative newBase is clamped to 0.
        double factor = Math.max(0, newBase) / current;
        AttributeInstance mag = sp.getAttribute(TensuraAttributes.MAX_MAGICULE);
        AttributeInstance aura = sp.getAttribute(TensuraAttributes.MAX_AURA);
        if (mag != null) mag.setBaseValue(mag.getBaseValue() * factor);
        if (aura != null) aura.setBaseValue(aura.getBaseValue() * factor);
        try {
            // Current magicule and aura are clamped to the lowered maxima so neither pool exceeds
            // its new cap.
            IExistence ex = TensuraStorages.getExistenceFrom(sp);
            ex.setMagicule(Math.min(ex.getMagicule(), EnergyHelper.getMaxMagicule(sp)));
            ex.setAura(Math.min(ex.getAura(), EnergyHelper.getMaxAura(sp)));
            ex.markDirty();
        } catch (Throwable ignored) {}
    }

    /** EP needed for the next level (0 if unknown or none) and the current base Max EP. */
    public static long[] nextLevelEP(ServerPlayer sp) {
        long max = Math.round(baseEP(sp));
        PlayerClassData d = ClassLogic.data(sp);
        // Having no class or being at max level yields 0 for the next-level EP; the second slot is
        // always the rounded base Max EP.
        if (!d.hasClass() || d.level >= PlayerClassData.MAX_LEVEL) return new long[]{0, max};
        RaceLine.Span span = RaceLine.of(sp);
        long next = span == null ? 0 : (long) Math.ceil(RaceLine.threshold(span, d.level + 1));
        return new long[]{next, max};
    }

    /** The base Max EP threshold at which {@code level} is reached. */
    public static double thresholdFor(ServerPlayer sp, int level) {
        RaceLine.Span span = RaceLine.of(sp);
        return span == null ? 0 : RaceLine.threshold(span, level);
    }

    static boolean gateMet(ServerPlayer sp, PlayerClassData d, ClassDefs.RpgClass c, int level) {
        // If evaluating the requirements throws, the gate counts as met, so a failing check never
        // blocks promotion.
        try {
            List<ClassDefs.Requirement> others = new ArrayList<>();
            // Requirements of type "line_ep" are dropped because EP progress is judged by the
            // race-line thresholds; all remaining requirements must hold.
            for (ClassDefs.Requirement rq : c.gateFor(level)) {
                if (rq != null && !"line_ep".equals(rq.type)) others.add(rq);
            }
            return Requirements.allMet(sp, d, others);
        } catch (Throwable t) { return true; }
    }

    static CompoundTag tag(ServerPlayer sp) { return sp.getPersistentData().getCompound("tc_prog"); }
    static void save(ServerPlayer sp, CompoundTag t) { sp.getPersistentData().put("tc_prog", t); }

    // ───────── main tick ─────────

    public static void tick(ServerPlayer sp) {
        ProgressionRules.Rules r = ProgressionRules.get();
        if (!r.ep_driven_levels) return;
        PlayerClassData d = ClassLogic.data(sp);
        if (!d.hasClass()) return;
        ClassDefs.RpgClass c = ClassDefs.get(d.classId);
        RaceLine.Span span = RaceLine.of(sp);
        if (c == null || span == null) return;
        CompoundTag bag = tag(sp);
        double ep = baseEP(sp);

        // one-time recalculation of the level from the current base EP
        if (!bag.getBoolean("ep_levels_v1")) {
            // Runs once per player. The marker is set and saved first, and the EP at this moment
            // becomes the lock floor, so the EP lock never lowers EP below what the player already
            // had.
            bag.putBoolean("ep_levels_v1", true);
            bag.putDouble("ep_lock_floor", ep);
            save(sp, bag);
            int nominal = RaceLine.levelFor(span, ep);
            // Walks up from level 1 and stops at the first level whose gate fails, even if EP
            // would allow more; a result below the stored level revokes the nodes above it.
            int level = 1;
            while (level < nominal && gateMet(sp, d, c, level + 1)) level++;
            if (level != d.level) {
                if (level < d.level) revokeAbove(sp, d, c, level);
                ClassLogic.setLevel(sp, level);
                sp.sendSystemMessage(Component.translatable("tensura_classes.level.recalculated",
                        Component.literal(c.name).withColor(c.colorInt()), level)
                        .withStyle(ChatFormatting.GOLD));
            }
        }

        // promotion up to the EP target
        int nominal = RaceLine.levelFor(span, ep);
        int level = d.level;
        boolean up = false;
        // Each step sends its own level-up message, but the level is stored, stats resynced and
        // the sound played only once, after the loop.
        while (level < PlayerClassData.MAX_LEVEL && level < nominal && gateMet(sp, d, c, level + 1)) {
            level++;
            up = true;
            sp.sendSystemMessage(Component.translatable("tensura_classes.msg.level_up",
                    Component.literal(c.name).withColor(c.colorInt()), level).withStyle(ChatFormatting.GOLD));
        }
        if (up) {
            ClassLogic.setLevel(sp, level);
            Rpg.resync(sp);
            sp.level().playSound(null, sp.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1f, 0.8f);
        }

        // EP lock: cap base EP below the next threshold while that level's gate is unmet
        if (r.ep_lock && level < PlayerClassData.MAX_LEVEL
                && !gateMet(sp, d, c, level + 1)) {
            // The cap sits one below the next threshold but never below the floor: threshold 5000
            // and floor 3000 give 4999, so EP 5200 is cut to 4999 and the capped value feeds the
            // XP calculation below.
            double cap = Math.max(RaceLine.threshold(span, level + 1) - 1,
                    bag.getDouble("ep_lock_floor"));
            if (ep > cap) {
                setBaseEP(sp, cap);
                ep = cap;
                long now = sp.level().getGameTime();
                // The notice is sent at most once per 2400 game ticks.
                if (now - bag.getLong("ep_lock_notice") > 2400L) {
                    bag.putLong("ep_lock_notice", now);
                    save(sp, bag);
                    sp.displayClientMessage(
                            Component.translatable("tensura_classes.level.ep_locked", level + 1)
                                    .withStyle(ChatFormatting.YELLOW), false);
                }
            }
        }

        // class XP shows the progress towards the next level
        double loTh = RaceLine.threshold(span, level);
        double hiTh = RaceLine.threshold(span, Math.min(PlayerClassData.MAX_LEVEL, level + 1));
        double target = 0;
        if (level < PlayerClassData.MAX_LEVEL && hiTh > loTh) {
            // Progress is the clamped fraction of the way from the current threshold to the next.
            // Thresholds 1000 and 2000 with EP 1500 give half of xpForLevel(level). At MAX_LEVEL
            // the target stays 0.
            double f = Math.max(0, Math.min(1, (ep - loTh) / (hiTh - loTh)));
            target = f * PlayerClassData.xpForLevel(level);
        }
        // XP is rewritten and synced only after a promotion or when it drifts more than 0.5 from
        // the target, avoiding a sync on every call.
        if (up || Math.abs(d.xp - target) > 0.5) { d.xp = target; ClassLogic.sync(sp); }
    }

    // ───────── boss death costs a level ─────────

    /** Drops the player one class level after a death to a boss. */
    public static void bossSetback(ServerPlayer sp) {
        ProgressionRules.Rules r = ProgressionRules.get();
        if (!r.boss_death_costs_level) return;
        PlayerClassData d = ClassLogic.data(sp);
        ClassDefs.RpgClass c = ClassDefs.get(d.classId);
        RaceLine.Span span = RaceLine.of(sp);
        // Level 1 cannot drop further, and a missing class definition or race line leaves the
        // player unchanged.
        if (!d.hasClass() || c == null || span == null || d.level <= 1) return;
        int newLevel = d.level - 1;
        revokeAbove(sp, d, c, newLevel);
        // EP drops back to about the middle of the new level
        double ep = baseEP(sp);
        double levelStart = RaceLine.threshold(span, newLevel);
        double levelEnd = RaceLine.threshold(span, newLevel + 1);
        // The target is the middle of the new level minus one, never below its start: start 1000
        // and end 2000 give 2000 - 1 - 500 = 1499. EP already below that is kept.
        double newEP = Math.max(levelStart, levelEnd - 1 - (levelEnd - levelStart) * 0.5);
        if (ep > newEP) setBaseEP(sp, newEP);
        CompoundTag bag = tag(sp);
        // The lock floor is lowered to the new EP; otherwise a floor above the next threshold
        // would let the EP lock cap sit above that threshold.
        bag.putDouble("ep_lock_floor", Math.min(bag.getDouble("ep_lock_floor"), newEP));
        save(sp, bag);
        ClassLogic.setLevel(sp, newLevel);
        sp.sendSystemMessage(Component.translatable("tensura_classes.level.boss_setback",
                Component.literal(c.name).withColor(c.colorInt()), newLevel).withStyle(ChatFormatting.DARK_RED));
    }

    /** Removes every node above the given level — skill purge included. */
    static void revokeAbove(ServerPlayer sp, PlayerClassData d, ClassDefs.RpgClass c, int level) {
        List<String> removed = new ArrayList<>();
        for (ClassDefs.Node n : c.nodes) {
            // Skips nodes at or below the kept level, the node sharing the class id, and nodes the
            // player never unlocked.
            if (n.level <= level || n.id.equals(c.id) || !d.unlocked.contains(n.id)) continue;
            d.unlocked.remove(n.id);
            removed.add(n.name);
            // Losing an exclusive node of the current subclass also clears the subclass choice.
            if (n.exclusive && n.subclass != null && n.subclass.equals(d.subclassId)) d.subclassId = "";
            for (ClassDefs.Reward r : n.rewards) {
                // Only skills recorded as granted are forgotten, so a skill not in grantedSkills
                // stays.
                if (r.skill == null || !d.grantedSkills.contains(r.skill)) continue;
                d.grantedSkills.remove(r.skill);
                try {
                    ManasSkill sk = Requirements.skill(r.skill);
                    if (sk != null) SkillAPI.getSkillsFrom(sp).forgetSkill(sk);
                } catch (Throwable ignored) {}
            }
        }
        if (!removed.isEmpty()) {
            sp.sendSystemMessage(Component.translatable("tensura_classes.level.nodes_lost",
                    String.join(", ", removed)).withStyle(ChatFormatting.RED));
        }
        // Logged on every call, even when nothing was removed.
        SelteRel.LOGGER.info("[Tensura Classes] {} lost class nodes above level {}: {}",
                sp.getScoreboardName(), level, removed);
    }
}
