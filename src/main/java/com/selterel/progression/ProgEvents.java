/*
 * Connects server, player, entity and command events to the progression systems. It registers
 * three command trees and a reload listener, runs the shared Scheduler and a party cleanup from
 * the server tick, and spreads per-player work (level sync, RPG point budget, quest polling, guide
 * and adventurer spawning) across different tick offsets. Deaths feed hunt trophies and experience
 * for classed NPCs. Tagged mobs tick abilities alongside their owner, party recruits follow
 * players across dimensions, and entity interactions fire "meet" quest hooks.
 */
package com.selterel.progression;

import com.selterel.SelteRel;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.progression.forms.FormCommand;
import com.selterel.progression.guide.GuideCommands;
import com.selterel.progression.guide.GuideDefs;
import com.selterel.progression.guide.GuideSpawner;
import com.selterel.progression.level.ClassLevels;
import com.selterel.progression.level.LevelEvents;
import com.selterel.progression.net.RpgStatSync;
import com.selterel.progression.party.NpcClass;
import com.selterel.progression.party.Parties;
import com.selterel.progression.party.PartyCommands;
import com.selterel.progression.party.PartyRoster;
import com.selterel.progression.party.RecruitEntity;
import com.selterel.progression.quest.QuestHooks;
import com.selterel.progression.rpg.AttributeTable;
import com.selterel.progression.rpg.Rpg;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Cross-cutting event wiring for the progression layer. */
@EventBusSubscriber(modid = "tensura_classes")
public final class ProgEvents {
    private ProgEvents() {}

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        PartyCommands.register(e.getDispatcher());
        GuideCommands.register(e.getDispatcher());
        FormCommand.register(e.getDispatcher());
    }

    @SubscribeEvent
    public static void reload(AddReloadListenerEvent e) {
        e.addListener(new GuideDefs());
    }

    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post e) {
        Scheduler.tick(e.getServer());
        // 1200 ticks is once a minute at 20 ticks per second, and the cleanup runs after that
        // tick's scheduled jobs.
        if (e.getServer().getTickCount() % 1200 == 0) PartyCommands.cleanup(e.getServer());
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        int t = sp.tickCount;
        // The distinct remainders (7, 13, 31, 77) keep these periodic jobs from falling on the
        // same tick for a given player. This block runs every 2 seconds in the order shown.
        // levelRewards has no try/catch of its own, so an exception thrown from it ends this call
        // before skill points and stat sync run.
        if (t % 40 == 7) {
            try { LevelEvents.watchEP(sp); } catch (Throwable ex) { SelteRel.LOGGER.debug("ep watch", ex); }
            try { ClassLevels.tick(sp); } catch (Throwable ex) { SelteRel.LOGGER.warn("class level sync failed", ex); }
            levelRewards(sp);
            try { LevelEvents.skillPoints(sp); } catch (Throwable ex) { SelteRel.LOGGER.debug("skill points", ex); }
            try { RpgStatSync.send(sp, false); } catch (Throwable ex) { SelteRel.LOGGER.debug("rpg stat sync", ex); }
        }
        if (t % 100 == 13) try { QuestHooks.poll(sp); } catch (Throwable ex) { SelteRel.LOGGER.debug("quest poll", ex); }
        if (t % 200 == 31) try { GuideSpawner.tick(sp); } catch (Throwable ex) { SelteRel.LOGGER.debug("guide spawn", ex); }
        // 6000 ticks is one attempt every 5 minutes per player.
        if (t % 6000 == 77) try { spawnAdventurer(sp); } catch (Throwable ex) { SelteRel.LOGGER.debug("adventurer spawn", ex); }
    }

    /** Syncs the RPG point budget with the class level and tells the player about rebalances and new points. */
    private static void levelRewards(ServerPlayer sp) {
        if (!Rpg.loaded()) return;
        PlayerClassData d = ClassLogic.data(sp);
        CompoundTag cur = sp.getPersistentData().getCompound("tc_prog");
        int level = d.hasClass() ? d.level : 0;
        // The stored snapshot of level, class and subclass decides whether Rpg.refresh runs. A
        // null id is compared as "", which also matches a missing string tag.
        boolean classChanged = cur.getInt("growth_level") != level
                || !cur.getString("growth_class").equals(d.classId == null ? "" : d.classId)
                || !cur.getString("growth_sub").equals(d.subclassId == null ? "" : d.subclassId);
        int paid = cur.getInt("rpg_level_paid");
        // With replace_rpg_level_points off, the RPG system's own points are added on top of the
        // class budget.
        long cap = AttributeTable.budget(d.hasClass(), level);
        if (!AttributeTable.get().replace_rpg_level_points) {
            cap += Rpg.rpgOwnPoints(sp);
        }
        long refund = Rpg.syncBudget(sp, cap, AttributeTable.get().refund_overspent_once);
        // The tag is read again after syncBudget instead of reusing cur, so the updates below go
        // onto whatever tag is stored at this point.
        CompoundTag latest = sp.getPersistentData().getCompound("tc_prog");
        if (refund > 0) {
            sp.sendSystemMessage(Component.translatable("tensura_classes.rpg.rebalanced", refund, cap)
                    .withStyle(ChatFormatting.GOLD));
        }
        // For example, paid 3 and level 5 announce pointsAt(4) + pointsAt(5). A level drop sends
        // no message and only lowers the paid mark below.
        if (level > paid) {
            long gained = 0;
            for (int lv = paid + 1; lv <= level; lv++) gained += AttributeTable.pointsAt(lv);
            if (gained > 0) {
                sp.sendSystemMessage(Component.translatable("tensura_classes.rpg.points", gained)
                        .withStyle(ChatFormatting.AQUA));
            }
        }
        if (level != paid) {
            latest.putInt("rpg_level_paid", level);
        }
        if (classChanged) {
            latest.putInt("growth_level", level);
            latest.putString("growth_class", d.classId == null ? "" : d.classId);
            latest.putString("growth_sub", d.subclassId == null ? "" : d.subclassId);
            Rpg.refresh(sp);
        }
        // The tag is put back explicitly because getCompound hands out a detached empty tag when
        // tc_prog is absent.
        sp.getPersistentData().put("tc_prog", latest);
    }

    private static void spawnAdventurer(ServerPlayer sp) {
        ServerLevel sl = sp.serverLevel();
        // Adventurers spawn only in the overworld and never for spectators.
        if (sl.dimension() != net.minecraft.world.level.Level.OVERWORLD || sp.isSpectator()) return;
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(sp.blockPosition()).inflate(64);
        // At least 3 villagers must be within 64 blocks in each axis, which treats the spot as a
        // settlement.
        if (sl.getEntitiesOfClass(net.minecraft.world.entity.npc.Villager.class, box).size() < 3) return;
        // The second inflate widens the search to 128 blocks. Spawning stops once 3 or more
        // unhired recruits are already around.
        if (sl.getEntitiesOfClass(RecruitEntity.class, box.inflate(64),
                r -> !r.hired()).size() >= 3) return;
        double ang = sp.getRandom().nextDouble() * Math.PI * 2;
        // The spawn point lies on a 24-block circle around the player, and the int cast truncates
        // toward zero.
        int x = (int) (sp.getX() + Math.cos(ang) * 24), z = (int) (sp.getZ() + Math.sin(ang) * 24);
        // This heightmap gives the first block above the surface, ignoring leaves.
        int y = sl.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(x, y, z);
        // The spawn needs solid ground underneath and an empty block at the position itself,
        // otherwise the attempt is dropped.
        if (!sl.getBlockState(pos.below()).isSolid() || !sl.isEmptyBlock(pos)) return;
        RecruitEntity r = Prog.RECRUIT.create(sl);
        if (r == null) return;
        r.moveTo(x + 0.5, y, z + 0.5, sp.getRandom().nextFloat() * 360, 0);
        r.finalizeSpawn(sl, sl.getCurrentDifficultyAt(pos),
                net.minecraft.world.entity.MobSpawnType.EVENT, null);
        PlayerClassData d = ClassLogic.data(sp);
        // The level is the player's class level (1 if classless) plus a random -2..+2, clamped to
        // 1..MAX_LEVEL. For example, level 1 with a roll of -2 gives -1, which clamps to 1.
        int recruitLevel = Math.max(1, Math.min(NpcClass.MAX_LEVEL, (d.hasClass() ? d.level : 1) + sp.getRandom().nextInt(5) - 2));
        r.setup(null, recruitLevel, null);
        sl.addFreshEntity(r);
    }

    // Hunt trophies for players, XP for classed NPC killers.
    @SubscribeEvent
    public static void death(net.neoforged.neoforge.event.entity.living.LivingDeathEvent e) {
        net.minecraft.world.entity.Entity src = e.getSource().getEntity();
        if (src instanceof ServerPlayer sp) trophies(sp, e.getEntity());
        if (src instanceof net.minecraft.world.entity.LivingEntity le
                && !le.level().isClientSide && NpcClass.has(le) && !(le instanceof net.minecraft.world.entity.player.Player)) {
            // Experience is twice the victim's max health with a floor of 5. For example, a
            // 20-health victim gives 40, and a 2-health victim gives 5.
            float xp = Math.max(5f, e.getEntity().getMaxHealth() * 2f);
            // The level-up message and follow-ups only happen when gainXp returns true.
            if (NpcClass.gainXp(le, xp)) {
                java.util.UUID partyId = NpcClass.team(le);
                net.minecraft.network.chat.MutableComponent msg =
                        Component.translatable("tensura_classes.party.level_up",
                                le.getDisplayName(), NpcClass.level(le))
                        .withStyle(ChatFormatting.GOLD);
                // A party-bound NPC announces to its party. Otherwise an owned NPC tells its
                // owner, and only if that owner is online.
                if (partyId != null && le.getServer() != null) {
                    Parties.message(le.getServer(), partyId, msg);
                    // This fires on every level-up at or above 10, for each online party member.
                    if (NpcClass.level(le) >= 10) {
                        for (ServerPlayer m : Parties.online(le.getServer(), partyId)) {
                            QuestHooks.fire(m, "sd:companion_10");
                        }
                    }
                } else if (le instanceof net.minecraft.world.entity.OwnableEntity ow
                        && ow.getOwnerUUID() != null && le.getServer() != null) {
                    ServerPlayer owner = le.getServer().getPlayerList().getPlayer(ow.getOwnerUUID());
                    if (owner != null) owner.sendSystemMessage(msg);
                }
                if (le instanceof RecruitEntity rec) {
                    rec.refreshName();
                    // The roster entry is rewritten so it reflects the recruit's new level and
                    // name.
                    if (partyId != null) PartyRoster.put(le.getServer(), partyId, rec);
                }
            }
        }
    }

    /**
     * These are the entity paths under tensura_shinobi that count toward the "beasts" trophy set.
     */
    private static final java.util.Set<String> BEASTS = java.util.Set.of(
            "shukaku", "matatabi", "isobu", "son_goku", "kokuo", "saiken", "chomei", "gyuki", "kurama");

    /** Record proof quests from hunts: beast / true-dragon trophies. */
    private static void trophies(ServerPlayer sp, net.minecraft.world.entity.LivingEntity victim) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .getKey(victim.getType());
        String cat = null;
        if (id.getNamespace().equals("tensura_shinobi") && BEASTS.contains(id.getPath())) cat = "beasts";
        else if (id.getNamespace().equals("tensura_legends") && id.getPath().endsWith("_dragon")) cat = "true_dragons";
        if (cat == null) return;
        // Stored on party members near the hunter, or on the hunter alone
        java.util.List<ServerPlayer> recipients = new java.util.ArrayList<>();
        java.util.UUID partyId = Parties.party(sp);
        if (partyId != null) {
            for (ServerPlayer m : Parties.online(sp.server, partyId)) {
                // Members qualify only in the hunter's level and within 128 blocks, using a
                // squared-distance comparison.
                if (m.level() == sp.level() && m.distanceToSqr(sp) < 128 * 128) recipients.add(m);
            }
        }
        // Without a party, or with no member in range, the hunter alone gets the trophy.
        if (recipients.isEmpty()) recipients.add(sp);
        for (ServerPlayer m : recipients) {
            CompoundTag tr = m.getPersistentData().getCompound("tc_trophies_" + cat);
            // Each species is one boolean key, so repeat kills don't grow the count and tr.size()
            // is the number of distinct species.
            tr.putBoolean(id.getPath(), true);
            m.getPersistentData().put("tc_trophies_" + cat, tr);
            // Thresholds 1, 3 and 9 are checked on every qualifying kill, so already-reached
            // milestones fire again.
            for (int n : new int[]{1, 3, 9}) {
                if (tr.size() >= n) QuestHooks.fire(m, "sd:" + cat + "_" + n);
            }
        }
    }

    // Ticks class abilities of tagged NPC mobs, together with their online owner
    @SubscribeEvent
    public static void mobTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post e) {
        if (!(e.getEntity() instanceof net.minecraft.world.entity.Mob mob)
                || mob instanceof RecruitEntity || mob.level().isClientSide || mob.tickCount % 20 != 3) return;
        if (!mob.getPersistentData().contains("tc_npc")) return;
        java.util.List<net.minecraft.world.entity.LivingEntity> holder = new java.util.ArrayList<>();
        holder.add(mob);
        if (mob instanceof net.minecraft.world.entity.OwnableEntity ow && ow.getOwnerUUID() != null) {
            // getPlayerByUUID searches the mob's own level, so an owner in another dimension is
            // left out.
            net.minecraft.world.entity.player.Player p = mob.level().getPlayerByUUID(ow.getOwnerUUID());
            if (p != null) holder.add(p);
        }
        NpcClass.tickAbilities(mob, holder);
    }

    // Party recruits follow the player across dimensions to the player's arrival position
    @SubscribeEvent
    public static void changedDimension(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        java.util.UUID pid = Parties.party(sp);
        if (pid == null) return;
        // Recruits are looked up by id in the level the player just left. Ones already unloaded or
        // elsewhere are skipped.
        ServerLevel from = sp.server.getLevel(e.getFrom());
        if (from == null) return;
        net.minecraft.world.phys.Vec3 arrive = sp.position();
        for (PartyRoster.Entry ent : PartyRoster.members(sp.server, pid)) {
            if (!(from.getEntity(ent.id()) instanceof RecruitEntity old)) continue;
            // Only mode-0 recruits owned by this player or without a leader come along.
            if (old.mode() != 0
                    || (!sp.getUUID().equals(NpcClass.owner(old)) && old.leader() != null)) continue;
            // Recruits arrive at the player's new position with zero velocity and their current
            // rotation.
            var moved = old.changeDimension(new net.minecraft.world.level.portal.DimensionTransition(
                    sp.serverLevel(), arrive, net.minecraft.world.phys.Vec3.ZERO,
                    old.getYRot(), old.getXRot(), net.minecraft.world.level.portal.DimensionTransition.DO_NOTHING));
            // changeDimension returns a new entity instance, so the roster is pointed at it.
            if (moved instanceof RecruitEntity nr) PartyRoster.put(sp.server, pid, nr);
        }
    }

    // "meet" quest hook when interacting with entities of certain mods
    @SubscribeEvent
    public static void entityInteract(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // The event fires once per hand, and this check keeps the quest from firing twice per
        // click.
        if (e.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .getKey(e.getTarget().getType());
        // For minecolonies, only entity types whose path contains "citizen" count.
        if (id.getNamespace().equals("tensura_legends") || id.getNamespace().equals("tensura_neb")
                || id.getNamespace().equals("tensura_guild")
                || (id.getNamespace().equals("minecolonies") && id.getPath().contains("citizen"))) {
            QuestHooks.fire(sp, "sd:meet_" + id.getPath());
        }
    }
}
