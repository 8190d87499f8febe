package com.selterel.progression.guide;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The intro mentor: a GeckoLib entity that stands still, looks at players, and
 * talks. Invulnerable, non-pushable, never despawns by distance, and it
 * remembers who it is — a guide id on persistent data plus a synced look
 * string.
 *
 * <p>The look string holds at least eight {@code |}-separated fields. Field 4
 * being non-empty enables animations; field 5 is the looping idle animation
 * and field 6, if set, the one played while moving. Shortly after loading the
 * server compares it against the current definition and pushes a change.
 */
public class GuideEntity extends PathfinderMob implements GeoEntity {

    /**
     * Starts empty, so looks() is null and no animation plays until setGuide or the post-load
     * refresh fills it.
     */
    private static final EntityDataAccessor<String> LOOKS = SynchedEntityData.defineId(GuideEntity.class, EntityDataSerializers.STRING);
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(LOOKS, "");
    }

    /** The synced look fields, or null if fewer than eight are set. */
    public String[] looks() {
        // The -1 limit keeps trailing empty fields; without it, a look ending in blank fields
        // would count under eight and be dropped.
        String[] p = entityData.get(LOOKS).split("\\|", -1);
        return p.length < 8 ? null : p;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        // 5 is the transition length in ticks when switching between idle and moving.
        c.add(new AnimationController<>(this, "main", 5, s -> {
            String[] a = looks();
            if (a == null || a[4].isEmpty()) return PlayState.STOP; // no animations: skin only
            // moving animation while moving, if there is one; otherwise idle
            String anim = s.isMoving() && !a[6].isEmpty() ? a[6] : a[5];
            // nothing to play for this state
            return anim.isEmpty() ? PlayState.STOP : s.setAndContinue(RawAnimation.begin().thenLoop(anim));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    public GuideEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        setInvulnerable(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed keeps it in place; its goals only turn its head.
        return PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH, 40.0).add(Attributes.MOVEMENT_SPEED, 0.0);
    }

    public String guideId() {
        // The id lives in persistent data so it survives saving; the look string is re-derived
        // from it.
        return getPersistentData().getString("tc_guide");
    }

    public void setGuide(GuideDefs.Def d) {
        // Both the id and the look are set here, so the guide is complete from its first tick.
        getPersistentData().putString("tc_guide", d.id);
        entityData.set(LOOKS, d.looks());
        setCustomName(Component.literal(d.name).withStyle(ChatFormatting.GOLD)
                .append(Component.literal(" · " + (d.title == null ? "Guide" : d.title)).withStyle(ChatFormatting.GRAY)));
        setCustomNameVisible(true);
    }

    @Override
    protected void registerGoals() {
        // it stands where it was put — only glancing at whoever is near
        goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 10.0F, 1.0F));
        goalSelector.addGoal(2, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean hurt(DamageSource src, float amount) {
        // only damage tagged to bypass invulnerability gets through
        return src.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && super.hurt(src, amount);
    }

    @Override
    public boolean isPushable() { return false; }
    @Override
    public boolean removeWhenFarAway(double d) { return false; }
    @Override
    public boolean requiresCustomPersistence() { return true; }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Interaction fires once per hand; answering only the main hand keeps one click from
        // talking twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp) GuideDialog.talk(sp, this, "greet");
        // Both sides report success so the client shows the swing, while the dialog itself only
        // runs on the server.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide) {
            // refresh the look from the current definition a moment after loading
            if (tickCount == 5) {
                GuideDefs.Def d = GuideDefs.DEFS.get(guideId());
                if (d != null && !d.looks().equals(entityData.get(LOOKS))) entityData.set(LOOKS, d.looks());
            }
            // Checks every 200 ticks (ten seconds) rather than every tick.
            if (tickCount % 200 == 0) {
                CompoundTag p = getPersistentData();
                if (level().getNearestPlayer(this, 256) != null) {
                    p.putLong("tc_seen", level().getGameTime());
                } else if (level().getGameTime() - p.getLong("tc_seen") > 24L * 2000L && p.getLong("tc_seen") > 0) {
                    discard(); // lingered two game days unseen: it moved on
                }
            }
        }
    }
}
