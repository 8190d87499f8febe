// Stand-in for Minecraft's LivingEntity: health, attributes, mob effects, damage and death, hands, simple movement.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    public final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health, lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;
    private boolean dead;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO, attackAnim, oAttackAnim;
    public boolean swinging;
    public int swingTime, hurtTime, hurtDuration, deathTime;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    // Every attribute is present, at its base from the type's default attributes (EntityAttributeCreationEvent), else the attribute default, until set.
    public AttributeInstance getAttribute(Holder<Attribute> attr) {
        // Vanilla gives null for an attribute the type's supplier lacks; this stub creates an
        // instance for any attribute, at the attribute's default.
        return attributes.computeIfAbsent(attr.value(), a -> {
            AttributeInstance inst = new AttributeInstance(attr);
            AttributeSupplier defaults = DefaultAttributes.SUPPLIERS.get(getType());
            if (defaults != null && defaults.hasAttribute(attr)) inst.setBaseValue(defaults.getValue(attr));
            return inst;
        });
    }

    public double getAttributeValue(Holder<Attribute> attr) { return getAttribute(attr).getValue(); }

    public float getHealth() { return health; }

    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void heal(float amount) { if (health > 0) setHealth(health + amount); }

    public boolean isDeadOrDying() { return health <= 0; }

    // Living entities can be pushed by others while alive.
    public boolean isPushable() { return isAlive(); }

    @Override public boolean isAlive() { return !isRemoved() && health > 0; }

    // Incoming event (cancellable, amount settable) -> hurt frames -> resistance -> health -> Post event -> death.
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike vanilla, this stub takes nothing off for armor and gives no knockback from the
        // attacker.
        if (level().isClientSide || !isAlive()) return false;
        LivingIncomingDamageEvent in = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (in.isCanceled()) return false;
        amount = in.getAmount();
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
            hurtTime = hurtDuration = 10;
        }
        lastHurt = amount;
        MobEffectInstance res = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (res != null) dealt = Math.max(0, dealt * (1 - 0.2f * (res.getAmplifier() + 1)));
        if (dealt <= 0) return false;
        setHealth(health - dealt);
        if (source.getEntity() instanceof LivingEntity by) { lastHurtByMob = by; lastHurtByMobTime = tickCount; }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, dealt));
        if (health <= 0 && !NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) die(source);
        return true;
    }

    // Who gets the credit for this entity's death: its last attacker, for 100 ticks after the hit.
    public LivingEntity getKillCredit() { return lastHurtByMob != null && tickCount - lastHurtByMobTime <= 100 ? lastHurtByMob : null; }

    public void die(DamageSource source) {
        // Vanilla leaves the body in place while its death animation plays and drops loot. This
        // stub removes the entity at once with KILLED and drops nothing itself.
        if (dead) return;
        dead = true;
        remove(RemovalReason.KILLED);
    }

    public void knockback(double strength, double dx, double dz) {
        // Vanilla scales the strength by the knockback resistance attribute first. This stub does
        // not.
        if (strength <= 0) return;
        Vec3 d = getDeltaMovement(), k = new Vec3(dx, 0, dz).normalize().scale(strength);
        setDeltaMovement(d.x / 2 - k.x, onGround() ? Math.min(0.4, d.y / 2 + strength) : d.y, d.z / 2 - k.z);
    }

    public boolean addEffect(MobEffectInstance inst) {
        MobEffectInstance old = effects.get(inst.getEffect().value());
        if (old != null && (old.getAmplifier() > inst.getAmplifier()
                || old.getAmplifier() == inst.getAmplifier() && !old.isShorterDurationThan(inst))) return false;
        if (old != null) inst.getEffect().value().removeAttributeModifiers(this);
        effects.put(inst.getEffect().value(), inst);
        inst.getEffect().value().addAttributeModifiers(this, inst.getAmplifier());
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect.value()); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect.value()); }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    public boolean removeEffect(Holder<MobEffect> effect) {
        if (effects.remove(effect.value()) == null) return false;
        effect.value().removeAttributeModifiers(this);
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        for (MobEffectInstance i : List.copyOf(effects.values())) removeEffect(i.getEffect());
        return any;
    }

    public boolean isInvisible() { return hasEffect(MobEffects.INVISIBILITY); }

    /**
     * Always false here, whereas vanilla reports elytra gliding.
     */
    public boolean isFallFlying() { return false; }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem(); }

    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }

    public ItemStack getOffhandItem() { return ItemStack.EMPTY; }

    public void swing(InteractionHand hand) { swinging = true; swingTime = 0; }

    // Nothing but the ground blocks the line between the two eyes.
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        var ctx = new net.minecraft.world.level.ClipContext(getEyePosition(), other.getEyePosition(), net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this);
        return level().clip(ctx).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    protected boolean hasGravity() { return true; }

    @Override
    public void tick() {
        super.tick();
        for (MobEffectInstance i : List.copyOf(effects.values())) if (!i.tick()) removeEffect(i.getEffect());
        if (health > getMaxHealth()) setHealth(getMaxHealth());
        if (hurtTime > 0) hurtTime--;
        if (swinging && ++swingTime >= 6) { swinging = false; swingTime = 0; }
        if (isDeadOrDying()) deathTime++;
        else aiStep();
    }

    // Plain motion over the flat ground at y = 64.
    public void aiStep() {
        // Unlike vanilla, no block collision happens here. The only solid surface is the floor at
        // y 64.
        Vec3 d = getDeltaMovement();
        if (d == Vec3.ZERO && onGround()) return;
        double ny = getY() + d.y;
        boolean ground = ny <= 64 && d.y <= 0;
        if (!ground && d.y < 0) fallDistance -= (float) d.y;
        else if (ground) fallDistance = 0;
        setPos(getX() + d.x, ground ? Math.max(64, ny) : ny, getZ() + d.z);
        setOnGround(ground);
        double drag = ground ? 0.546 : 0.91;
        double vy = ground ? 0 : (d.y - (hasGravity() ? 0.08 : 0)) * 0.98;
        Vec3 v = new Vec3(d.x * drag, vy, d.z * drag);
        setDeltaMovement(v.dot(v) < 1.0E-6 && ground ? Vec3.ZERO : v);
    }
}
