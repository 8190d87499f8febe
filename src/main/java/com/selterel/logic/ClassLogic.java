/*
 * Runs a player's class progression on the server: choosing a class, unlocking tree nodes, gaining
 * XP and levels, and resetting, all by changing the PlayerClassData attached to the player.
 * Choosing, unlocking, setting a level and resetting all finish by calling recompute, then sync.
 * recompute rebuilds attribute modifiers and the perk cache from class, level and unlocked nodes.
 * sync sends the data to that player's client. state decides whether a node can be bought, and
 * unlockNode acts only when it is AVAILABLE. Rewards go through giveItems, which gives once per
 * claim key, and grantSkill, which banks blocked magic as pending until retryPending runs inside
 * recompute.
 */
package com.selterel.logic;

import com.selterel.Config;
import com.selterel.SelteRel;
import com.selterel.affinity.Affinity;
import com.selterel.compat.IronsBridge;
import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;
import com.selterel.net.SyncPayload;
import com.selterel.skill.ClassSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.magic.Magic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/** All class progression logic: the unlock/level/reset/recompute flows over
 *  {@link PlayerClassData}. Server-authoritative. */
public final class ClassLogic {

    private ClassLogic() {
    }

    /**
     * Every flow below reads and writes the player's data through this accessor, using the
     * registered attachment type.
     */
    public static PlayerClassData data(Player player) {
        return player.getData(SelteRel.CLASS_DATA.get());
    }

    /**
     * recompute builds its modifier ids with this, so it can find and remove exactly its own
     * modifiers later.
     */
    public static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_classes", path);
    }

    // ---------------- node state ----------------

    public enum NodeState {UNLOCKED, AVAILABLE, NEED_PARENT, NEED_LEVEL, NEED_POINTS, NEED_REQUIREMENTS, SEALED, WRONG_CLASS}

    /**
     * The checks run in order and the first failure wins. For example, if the chosen subclass is
     * "a", a node of subclass "b" reports SEALED before parents are looked at. With no subclass
     * chosen, an exclusive choice node skips both subclass checks and goes on to the parent check,
     * while a non-exclusive node of that branch reports NEED_PARENT. Points are checked last, so
     * NEED_POINTS means every other condition already holds.
     */
    public static NodeState state(Player p, PlayerClassData d, ClassDefs.Node n) {
        // Having no class at all also counts as WRONG_CLASS.
        if (!d.hasClass() || !d.classId.equals(n.classId)) return NodeState.WRONG_CLASS;
        // An owned node stays UNLOCKED even if level or requirements would now fail.
        if (d.unlocked.contains(n.id)) return NodeState.UNLOCKED;
        // Sealed subclass branch (choice nodes of a different evolution).
        if (n.subclass != null && !n.subclass.isEmpty() && !d.subclassId.isEmpty() && !d.subclassId.equals(n.subclass)) {
            return NodeState.SEALED;
        }
        // A non-choice node of a subclass branch needs that subclass to be chosen.
        if (n.subclass != null && !n.subclass.isEmpty() && !n.exclusive && !n.subclass.equals(d.subclassId)) {
            return NodeState.NEED_PARENT; // not offered until the evolution is chosen
        }
        // One unlocked parent is enough; a node with no parents only needs the later checks.
        if (!(n.parents.isEmpty() || n.parents.stream().anyMatch(d.unlocked::contains))) {
            return NodeState.NEED_PARENT;
        }
        if (d.level < n.level) return NodeState.NEED_LEVEL;
        if (!Requirements.allMet(p, d, n.requires)) return NodeState.NEED_REQUIREMENTS;
        if (d.availablePoints() < n.cost) return NodeState.NEED_POINTS;
        return NodeState.AVAILABLE;
    }

    // ---------------- acquisition ----------------

    public static void chooseClass(ServerPlayer sp, String classId) {
        PlayerClassData d = data(sp);
        ClassDefs.RpgClass rc = ClassDefs.get(classId);
        if (rc == null) return;
        // An existing class blocks a new choice here; the admin set command resets first so that
        // it can pass this check.
        if (d.hasClass()) {
            sp.sendSystemMessage(Component.translatable("tensura_classes.msg.already_has_class").withStyle(ChatFormatting.RED));
            return;
        }
        Set<String> kits = new HashSet<>(d.claimedKits); // kits stay claimed across a reset
        d.resetAll();
        d.claimedKits.addAll(kits);
        d.classId = rc.id;
        d.level = 1;
        // The root node's id is the class id, so nodes that name the class as a parent become
        // reachable.
        d.unlocked.add(rc.id); // root node
        // The kit is claimed under "kit:<class id>", so after a reset that kept claims, choosing
        // the same class again gives no second kit.
        giveItems(sp, rc.kit, "kit:" + rc.id, d);
        recompute(sp);
        sync(sp);
        sp.level().playSound(null, sp.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8f, 1.1f);
        sp.sendSystemMessage(Component.translatable("tensura_classes.msg.chose_class",
                Component.literal(rc.name).withColor(rc.colorInt())));
    }

    public static void unlockNode(ServerPlayer sp, String nodeId) {
        PlayerClassData d = data(sp);
        ClassDefs.Node node = ClassDefs.node(nodeId);
        if (node == null) return;
        // Any state other than AVAILABLE picks its message from the lowercased state name, e.g.
        // NEED_POINTS gives tensura_classes.msg.cannot_unlock.need_points.
        NodeState s = state(sp, d, node);
        if (s != NodeState.AVAILABLE) {
            sp.sendSystemMessage(Component.translatable("tensura_classes.msg.cannot_unlock." + s.name().toLowerCase()).withStyle(ChatFormatting.RED));
            return;
        }
        // The node is added before recompute so that its attribute and perk rewards are counted.
        d.unlocked.add(node.id);

        // An exclusive node with a subclass is the evolution choice; setting subclassId here makes
        // state seal the other branches' choice nodes.
        if (node.exclusive && node.subclass != null) {
            d.subclassId = node.subclass;
            giveItems(sp, node.kit, "kit:" + node.classId + "." + node.subclass, d);
            ClassDefs.RpgClass rc = ClassDefs.get(d.classId);
            ClassDefs.Subclass sub = rc.subclass(node.subclass);
            sp.sendSystemMessage(Component.translatable("tensura_classes.msg.chose_subclass",
                    Component.literal(sub.name).withColor(rc.colorInt())));
        }

        // Apply rewards.
        for (ClassDefs.Reward r : node.rewards) {
            // Skills are granted one by one, and any blocked by affinity wait in pendingSkills.
            if (r.skill != null) grantSkill(sp, d, r.skill);
        }
        // All item rewards share the claim key "node:<id>", so they are given only once even if
        // the node is unlocked again after a reset that kept claims.
        giveItems(sp, itemRewards(node.rewards), "node:" + node.id, d);

        recompute(sp);
        sync(sp);
        sp.level().playSound(null, sp.blockPosition(),
                node.isCapstone() ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1f, 1.2f);
        sp.sendSystemMessage(Component.translatable("tensura_classes.msg.unlocked",
                Component.literal(node.name).withStyle(ChatFormatting.GOLD)));
    }

    /**
     * Keeps only the rewards that name an item, in their original order.
     */
    private static List<ClassDefs.Reward> itemRewards(List<ClassDefs.Reward> all) {
        List<ClassDefs.Reward> out = new ArrayList<>();
        for (ClassDefs.Reward r : all) if (r.item != null) out.add(r);
        return out;
    }

    /** Grant items once per unique key (a kit id or a node id). */
    public static void giveItems(ServerPlayer sp, List<ClassDefs.Reward> items, String claimKey, PlayerClassData d) {
        // An empty list returns before claiming, so the key stays free.
        if (items == null || items.isEmpty()) return;
        // Set.add returns false for a key already claimed, which makes the grant happen once.
        if (!d.claimedKits.add(claimKey)) return;
        for (ClassDefs.Reward r : items) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(r.item));
            // The item registry yields air for an unknown id, so bad ids are skipped instead of
            // creating empty stacks.
            if (item == null || item == Items.AIR) continue;
            // A count of 0 or less still gives one item.
            ItemStack stack = new ItemStack(item, Math.max(1, r.count));
            // Whatever does not fit in the inventory is dropped at the player instead of being
            // lost.
            if (!sp.getInventory().add(stack)) sp.drop(stack, false);
        }
    }

    /** Grant a skill if allowed, else bank it as pending. */
    public static void grantSkill(ServerPlayer sp, PlayerClassData d, String skillId) {
        // Skills granted this way are recorded in grantedSkills, so a reset removes them.
        grantSkill(sp, d, skillId, false);
    }

    /**
     * With keepPoints true, a learned skill is not recorded in grantedSkills, so a later reset
     * leaves it in place.
     */
    public static void grantSkill(ServerPlayer sp, PlayerClassData d, String skillId, boolean keepPoints) {
        ManasSkill skill = Requirements.skill(skillId);
        if (skill == null) {
            SelteRel.LOGGER.warn("Class reward skill {} is not registered", skillId);
            return;
        }
        // A skill the player already holds is never recorded, so a reset cannot take away a skill
        // that the tree did not grant.
        if (SkillUtils.hasSkill(sp, skill)) {
            d.pendingSkills.remove(skillId);
            return;
        }
        // Only Magic skills are gated by affinity; other skills go straight to learning.
        if (skill instanceof Magic && !Affinity.allowed(sp, d, Affinity.ofMagic(skill))) {
            d.pendingSkills.add(skillId);
            return;
        }
        boolean learned;
        try {
            // If SkillHelper throws, the skill is learned through SkillAPI instead.
            learned = SkillHelper.learnSkill(sp, skill);
        } catch (Throwable t) {
            learned = SkillAPI.getSkillsFrom(sp).learnSkill(skill);
        }
        // A failed learn leaves pendingSkills as it was.
        if (learned) {
            d.pendingSkills.remove(skillId);
            // Track only what the tree granted, so a reset can forget it.
            if (!keepPoints) d.grantedSkills.add(skillId);
        }
    }

    /** Re-attempt pending skills. */
    public static void retryPending(ServerPlayer sp, PlayerClassData d) {
        // This loops over a copy because grantSkill removes entries from pendingSkills while the
        // loop runs.
        for (String id : new ArrayList<>(d.pendingSkills)) {
            ManasSkill s = Requirements.skill(id);
            // Ids that no longer resolve to a skill are dropped, so they are not retried forever.
            if (s == null) { d.pendingSkills.remove(id); continue; }
            if (Affinity.allowed(sp, d, Affinity.ofMagic(s))) {
                grantSkill(sp, d, id, false);
            }
        }
    }

    // ---------------- leveling ----------------

    public static void addXp(ServerPlayer sp, double amount) {
        PlayerClassData d = data(sp);
        // Players without a class, and amounts of zero or less, gain nothing.
        if (!d.hasClass() || amount <= 0) return;
        // Example: a config multiplier of 1.5 and a class_xp perk of 0.2 give 1.5 × 1.2 = 1.8, so
        // 100 XP adds 180.
        double mult = Config.XP_MULTIPLIER.get() * (1.0 + d.perk("class_xp"));
        d.xp += amount * mult;
        tryLevelUp(sp, d, true);
        // This sync always runs, so the XP bar updates even when no level was gained.
        sync(sp);
    }

    /** Consume XP for each level whose gate is satisfied; a blocked gate holds XP at the threshold. */
    public static boolean tryLevelUp(ServerPlayer sp, PlayerClassData d, boolean notify) {
        boolean leveled = false;
        ClassDefs.RpgClass rc = ClassDefs.get(d.classId);
        if (rc == null) return false;
        // One call can raise several levels if enough XP is banked.
        while (d.level < PlayerClassData.MAX_LEVEL) {
            int need = PlayerClassData.xpForLevel(d.level);
            if (d.xp < need) break;
            // When level gates are off, an empty requirement list is passed instead of the next
            // level's gate.
            if (Requirements.allMet(sp, d, Config.LEVEL_GATES.get() ? rc.gateFor(d.level + 1) : List.of())) {
                // Surplus XP carries over. For example, with 100 needed and 250 held, the level
                // rises and 150 XP is checked against the next level.
                d.xp -= need;
                d.level++;
                leveled = true;
                sp.level().playSound(null, sp.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1f, 0.8f);
                sp.sendSystemMessage(Component.translatable("tensura_classes.msg.level_up",
                        Component.literal(rc.name).withColor(rc.colorInt()), d.level).withStyle(ChatFormatting.GOLD));
            } else {
                d.xp = need; // bank 100% progress, wait for the gate
                long gt = sp.level().getGameTime();
                // 20 × 60 ticks is one minute at 20 ticks per second, so the notice shows at most
                // once a minute.
                if (notify && gt - d.lastGateNotice > 20L * 60) {
                    d.lastGateNotice = gt;
                    sp.displayClientMessage(Component.translatable("tensura_classes.msg.gate_blocked", d.level + 1)
                            .withStyle(ChatFormatting.YELLOW), true);
                }
                break;
            }
        }
        // At the level cap, XP is cleared so it does not pile up.
        if (d.level >= PlayerClassData.MAX_LEVEL) d.xp = 0; // max level
        // Modifiers are rebuilt only when a level was actually gained.
        if (leveled) {
            recompute(sp);
            sync(sp);
        }
        return leveled;
    }

    /** Set the level (clamped to 1..20) and clear banked XP. */
    public static void setLevel(ServerPlayer sp, int level) {
        PlayerClassData d = data(sp);
        if (!d.hasClass()) return;
        // For example, 0 becomes 1 and anything above MAX_LEVEL becomes MAX_LEVEL.
        d.level = Math.max(1, Math.min(PlayerClassData.MAX_LEVEL, level));
        d.xp = 0;
        recompute(sp);
        sync(sp);
    }

    // ---------------- reset ----------------

    public static void reset(ServerPlayer sp, boolean keepKits) {
        PlayerClassData d = data(sp);
        // Forget the skills granted by the tree; untracked skills stay.
        for (String id : new ArrayList<>(d.grantedSkills)) {
            ManasSkill s = Requirements.skill(id);
            if (s != null) {
                try {
                    // Errors are swallowed, so one skill that fails to be forgotten does not stop
                    // the reset.
                    SkillAPI.getSkillsFrom(sp).forgetSkill(s);
                } catch (Throwable ignored) {
                }
            }
        }
        d.grantedSkills.clear();
        // The claims are copied before resetAll clears them.
        Set<String> kits = new HashSet<>(d.claimedKits);
        d.resetAll();
        // Without keepKits, the admin reset lets kits and node items be claimed again.
        if (keepKits) d.claimedKits.addAll(kits);
        d.resets++;
        // With no class left, recompute builds no totals and strips every class modifier.
        recompute(sp);
        sync(sp);
    }

    // ---------------- stats + perks ----------------

    private static final AttributeModifier.Operation[] OPS = AttributeModifier.Operation.values();

    /**
     * Each operation has its own id, e.g. ADD_VALUE gives tensura_classes:class_add_value, so one
     * attribute holds at most three class modifiers.
     */
    private static ResourceLocation modId(AttributeModifier.Operation op) {
        return rl("class_" + op.name().toLowerCase());
    }

    /**
     * Any other text, including "null" from a missing op, falls back to ADD_VALUE.
     */
    private static AttributeModifier.Operation op(String s) {
        return switch (s) {
            case "add_multiplied_base" -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
            case "add_multiplied_total" -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
            default -> AttributeModifier.Operation.ADD_VALUE;
        };
    }

    /** Recompute attribute modifiers + perk cache from class, level and unlocked nodes. Cheap to call after any change. */
    public static void recompute(ServerPlayer sp) {
        PlayerClassData d = data(sp);

        // Sum desired modifier values keyed by attribute + operation.
        Map<String, Double> totals = new HashMap<>();
        // Perk values are rebuilt from scratch here and replace the old cache at the end.
        Map<String, Double> perks = new HashMap<>();
        ClassDefs.RpgClass rc = ClassDefs.get(d.classId);

        // With no known class, both maps stay empty.
        if (rc != null) {
            // Per-level baseline growth.
            for (ClassDefs.Reward r : rc.per_level) {
                if (r.attr != null) {
                    // The key is "attribute id|OPERATION NAME", and per-level amounts scale with
                    // level: 0.5 at level 4 adds 2.0.
                    totals.merge(r.attr + "|" + op(String.valueOf(r.op)), r.amount * d.level, Double::sum);
                }
            }
            // Unlocked node rewards.
            for (String nodeId : d.unlocked) {
                // Unlocked ids that are not in this class's tree are skipped.
                ClassDefs.Node n = rc.byId.get(nodeId);
                if (n == null) continue;
                for (ClassDefs.Reward r : n.rewards) {
                    if (r.attr != null) totals.merge(r.attr + "|" + op(String.valueOf(r.op)), r.amount, Double::sum);
                    if (r.perk != null) {
                        // undying/aura are tier-based (take the highest tier held); others stack.
                        if (r.perk.equals("undying") || r.perk.startsWith("aura:")) {
                            perks.merge(r.perk, r.value, Math::max);
                        } else {
                            perks.merge(r.perk, r.value, Double::sum);
                        }
                    }
                    // Effects are stored as amplifier + 1, so amplifier 0 still counts as present,
                    // and the highest amplifier wins.
                    if (r.effect != null) perks.merge("effect:" + r.effect, (double) r.amp + 1, Math::max);
                }
            }
        }

        // Remember whether the player was at full health before max health changes.
        float ratio = sp.getHealth() / Math.max(1f, sp.getMaxHealth());

        // Remove our previous modifiers everywhere (all 3 ops), then apply fresh.
        for (Holder<Attribute> h : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
            // getAttribute returns null for attributes this player does not have.
            AttributeInstance inst = sp.getAttribute(h);
            if (inst == null) continue;
            // All three per-operation ids are removed, so an operation that is no longer used
            // leaves no stale modifier.
            for (AttributeModifier.Operation o : OPS) inst.removeModifier(modId(o));
        }
        for (var e : totals.entrySet()) {
            // The pipe is escaped because split takes a regular expression.
            String[] parts = e.getKey().split("\\|");
            Optional<Holder.Reference<Attribute>> h = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(parts[0]));
            if (h.isEmpty()) continue;
            AttributeInstance inst = sp.getAttribute(h.get());
            if (inst == null) continue;
            // The key holds the enum name, so valueOf turns it back into the operation.
            AttributeModifier.Operation o = AttributeModifier.Operation.valueOf(parts[1]);
            inst.addPermanentModifier(new AttributeModifier(modId(o), e.getValue(), o));
        }

        // Health is clamped when max health falls. A player who was at full health (ratio above
        // 0.999, e.g. 20/20) is raised to the new maximum, while 18/20 stays at 18.
        if (sp.getHealth() > sp.getMaxHealth()) sp.setHealth(sp.getMaxHealth());
        else if (ratio > 0.999f) sp.setHealth(sp.getMaxHealth());

        // perk() reads this cache, so perks only change after recompute.
        d.perkCache = perks;
        retryPending(sp, d); // changed stats/perks may have unblocked a pending skill
        // Forms and the codex are refreshed after the perk cache is replaced, so they see the new
        // values.
        ClassSkill.refreshForms(sp, d);
        IronsBridge.syncCodex(sp);
    }

    /**
     * The whole data tag is sent only to its owner.
     */
    public static void sync(ServerPlayer sp) {
        PacketDistributor.sendToPlayer(sp, new SyncPayload(data(sp).toSyncTag()));
    }
}
