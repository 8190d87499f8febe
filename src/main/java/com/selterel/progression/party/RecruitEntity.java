package com.selterel.progression.party;

import com.selterel.data.ClassDefs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The Adventurer: a named, classed NPC that can be hired into a party. Its class, level,
 * element, party and owner live in {@link NpcClass}'s tag; the entity adds a name, an order
 * (0 = follow, 1 = stay, 2 = wander) that drives its goals, a starter kit, and the periodic
 * class-ability tick (ProgEvents leaves recruits to this class).
 *
 * <p>Unhired adventurers wander, and move on two game days after they arrived (or were
 * dismissed). Hired ones persist, follow their leader, fight enemies near them, and keep
 * their roster entry fresh until they die.
 */
public class RecruitEntity extends PathfinderMob {
    /**
     * 24 × 2000 = 48000 ticks; a game day is 24000 ticks.
     */
    private static final long WANDER_TERM = 24L * 2000L;   // two game days
    /**
     * Blocks, compared squared: follow starts beyond 6 (36), stops within 3 (9), so the recruit
     * doesn't stop and start at one distance; beyond 24 (576) it teleports.
     */
    private static final double FOLLOW_START = 6, FOLLOW_STOP = 3, TELEPORT = 24;

    private String name;
    /**
     * Starts in wander mode (2).
     */
    private int mode = 2;

    public RecruitEntity(EntityType<? extends RecruitEntity> type, Level level) {
        super(type, level);
        // A placeholder name; setup keeps it and readAdditionalSaveData replaces it with the saved
        // one.
        name = Names.random(getRandom());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.ATTACK_DAMAGE, 2.0);
    }

    // --- identity ---

    public String baseName() { return name; }

    public boolean hired() { return NpcClass.team(this) != null; }

    /** Hiring price in coin value (bronze): grows with the square of the level. */
    public long price() {
        int lv = NpcClass.level(this);
        // Level 1 costs 25 + 5 = 30; level 10 costs 250 + 500 = 750.
        return 25L * lv + 5L * lv * lv;
    }

    /** A fresh adventurer: class (random when null), level, element (random when null), kit and name. */
    public void setup(String classId, int level, String element) {
        // An unknown class id is treated like null; with no classes loaded at all it falls back to
        // "fighter".
        if (classId == null || ClassDefs.get(classId) == null) {
            List<String> ids = new ArrayList<>(ClassDefs.CLASSES.keySet());
            classId = ids.isEmpty() ? "fighter" : ids.get(getRandom().nextInt(ids.size()));
        }
        NpcClass.assign(this, classId, level, element != null ? element : NpcClass.randomElement(getRandom()));
        setHealth(getMaxHealth());
        equipFor(classId);
        // The wander term counts from this stamp; calling setup again restarts it.
        NpcClass.tag(this).putLong("born", level().getGameTime());
        refreshName();
    }

    /** "Name · Class Lv n" over the head; green once hired. */
    public void refreshName() {
        setCustomName(Component.literal(name).withStyle(hired() ? ChatFormatting.GREEN : ChatFormatting.WHITE)
                .append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
                .append(NpcClass.className(NpcClass.classId(this)))
                .append(Component.literal(" Lv " + NpcClass.level(this)).withStyle(ChatFormatting.GRAY)));
        setCustomNameVisible(true);
    }

    /** The class kit's first item in the main hand — unless the hand holds something a player gave. */
    public void equipFor(String classId) {
        boolean kit = NpcClass.tag(this).getBoolean("kitWeapon");
        // The hand is replaced only when empty or holding the kit weapon put there earlier.
        if (!getMainHandItem().isEmpty() && !kit) return;
        ClassDefs.RpgClass rc = ClassDefs.get(classId);
        ItemStack weapon = ItemStack.EMPTY;
        if (rc != null && !rc.kit.isEmpty() && rc.kit.get(0).item != null) {
            var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(rc.kit.get(0).item));
            // An id that resolves to air leaves the hand empty.
            if (item != Items.AIR) weapon = new ItemStack(item, 1);
        }
        setItemSlot(EquipmentSlot.MAINHAND, weapon);
        // The drop chance is set after the item, so it covers whatever now sits in the hand.
        setDropChance(EquipmentSlot.MAINHAND, 0f);   // a kit weapon is not loot
        // Records whether the hand now holds a kit weapon, so the next call may replace it.
        NpcClass.tag(this).putBoolean("kitWeapon", !weapon.isEmpty());
    }

    // --- orders ---

    public int mode() { return mode; }

    /**
     * Clamped to 0..2, so any out-of-range value becomes follow or wander.
     */
    public void setMode(int mode) { this.mode = Math.max(0, Math.min(2, mode)); }

    /** The party member this recruit follows: its owner when near (same level), else the
     *  closest online member in its level; null when unhired or nobody is around. */
    public Player leader() {
        UUID team = NpcClass.team(this);
        if (team == null || getServer() == null) return null;
        UUID owner = NpcClass.owner(this);
        Player best = null;
        for (ServerPlayer p : Parties.online(getServer(), team)) {
            // Members in another level or spectating are never followed.
            if (p.level() != level() || p.isSpectator()) continue;
            // The owner wins as soon as found, whatever the distance; otherwise the nearest member
            // is kept.
            if (p.getUUID().equals(owner)) return p;
            if (best == null || distanceToSqr(p) < distanceToSqr(best)) best = p;
        }
        return best;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true) {
            // Holding position (mode 1) never melees.
            @Override public boolean canUse() { return mode != 1 && super.canUse(); }
        });
        goalSelector.addGoal(3, new FollowLeaderGoal());
        goalSelector.addGoal(5, new RandomStrollGoal(this, 0.8) {
            // && binds before ||: stroll in wander mode, or in follow mode when no leader is
            // around.
            @Override public boolean canUse() { return (mode == 2 || mode == 0 && leader() == null) && super.canUse(); }
        });
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new DefendGoal());
    }

    /** Mode 0: walk after the leader; teleport to them when left far behind. */
    private class FollowLeaderGoal extends Goal {
        private Player leader;
        private int repath;

        FollowLeaderGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean canUse() {
            if (mode != 0) return false;
            leader = leader();
            return leader != null && distanceToSqr(leader) > FOLLOW_START * FOLLOW_START;
        }

        @Override
        public boolean canContinueToUse() {
            return mode == 0 && leader != null && leader.isAlive() && leader.level() == level()
                    && distanceToSqr(leader) > FOLLOW_STOP * FOLLOW_STOP;
        }

        @Override public void start() { repath = 0; }

        @Override public void stop() { leader = null; getNavigation().stop(); }

        @Override
        public void tick() {
            getLookControl().setLookAt(leader, 10, 40);
            // repath starts at 0, so the first tick paths at once; after that every 10 ticks.
            if (--repath > 0) return;
            repath = 10;
            if (distanceToSqr(leader) > TELEPORT * TELEPORT) {
                // Lands on the leader's y, offset -1, 0 or 1 block on x and z.
                teleportTo(leader.getX() + getRandom().nextInt(3) - 1, leader.getY(), leader.getZ() + getRandom().nextInt(3) - 1);
                getNavigation().stop();
            } else {
                getNavigation().moveTo(leader, 1.1);
            }
        }
    }

    /** A hired recruit that is not holding position takes on the nearest enemy close by. */
    private class DefendGoal extends Goal {
        private Mob found;

        DefendGoal() { setFlags(EnumSet.of(Flag.TARGET)); }

        @Override
        public boolean canUse() {
            // Looks only every 10 ticks; unhired recruits and those holding position never pick a
            // target.
            if (mode == 1 || !hired() || tickCount % 10 != 0) return false;
            LivingEntity t = getTarget();
            // A live target is kept rather than swapped for a nearer one.
            if (t != null && t.isAlive()) return false;
            found = level().getEntitiesOfClass(Mob.class, getBoundingBox().inflate(12),
                    m -> m instanceof Enemy && m.isAlive()).stream()
                    .min(Comparator.comparingDouble(RecruitEntity.this::distanceToSqr)).orElse(null);
            return found != null;
        }

        /**
         * One-shot: it only hands the target over, and the melee goal does the fighting.
         */
        @Override public boolean canContinueToUse() { return false; }

        @Override public void start() { setTarget(found); }
    }

    // --- interaction, ticking, death ---

    @Override
    public boolean removeWhenFarAway(double distanceSqr) { return false; }   // the wander term decides

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp) RecruitMenu.open(sp, this);
        // Returned on both sides so the client swings and the server opens the menu.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType type, SpawnGroupData data) {
        if (!NpcClass.has(this)) setup(null, 1, null);     // summoned or from a spawn egg
        return super.finalizeSpawn(level, difficulty, type, data);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide || getServer() == null) return;
        CompoundTag tag = NpcClass.tag(this);
        UUID team = NpcClass.team(this);
        // never turn on the party (a stray hit from a member)
        if (team != null && getTarget() instanceof Player p && Parties.sameParty(getServer(), team, p.getUUID())) setTarget(null);
        // Abilities run once a second, offset 3 ticks from the roster refresh.
        if (tickCount % 20 == 3) NpcClass.tickAbilities(this, allies(team));
        if (team != null) {
            // Every 200 ticks (10 s) the snapshot is written again, so the roster stays recent.
            if (tickCount % 200 == 0) PartyRoster.put(getServer(), team, this);   // last known position
        } else if (level().getGameTime() - tag.getLong("born") > WANDER_TERM) {
            discard();   // an unhired adventurer moves on
        }
    }

    /** Who this recruit's heals reach: itself, the party's players in its level and its fellow recruits. */
    private List<LivingEntity> allies(UUID team) {
        List<LivingEntity> out = new ArrayList<>();
        out.add(this);
        if (team == null) return out;
        for (ServerPlayer p : Parties.online(getServer(), team)) if (p.level() == level()) out.add(p);
        // Fellow recruits count only within 16 blocks; party players anywhere in the same level.
        out.addAll(level().getEntitiesOfClass(RecruitEntity.class, getBoundingBox().inflate(16),
                r -> r != this && team.equals(NpcClass.team(r))));
        return out;
    }

    @Override
    public void die(DamageSource source) {
        UUID team = NpcClass.team(this);
        super.die(source);
        // Death is what removes the roster entry; the wander discard only affects unhired
        // recruits, who have none.
        if (team != null && getServer() != null) PartyRoster.remove(getServer(), team, getUUID());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("RecruitName", name);
        tag.putInt("RecruitMode", mode);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // An empty or missing saved name keeps the one from the constructor.
        if (!tag.getString("RecruitName").isEmpty()) name = tag.getString("RecruitName");
        // A missing mode reads as 0, so such a recruit follows.
        setMode(tag.getInt("RecruitMode"));
    }
}
