// Stand-in for Minecraft's Mob: a living entity with an attack target (whoever last hurt it), goals, navigation and look control run each server tick, and equipment that may drop on death.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends LivingEntity {
    private LivingEntity target;
    public final GoalSelector goalSelector = new GoalSelector(), targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    protected LookControl lookControl = new LookControl(this);
    private boolean persistenceRequired;
    private final java.util.Map<EquipmentSlot, ItemStack> equipment = new java.util.EnumMap<>(EquipmentSlot.class);
    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        navigation = createNavigation(level);
        if (level != null && !level.isClientSide) registerGoals();
    }

    // The attributes every mob has; ATTACK_DAMAGE is added by mobs that fight.
    public static AttributeSupplier.Builder createMobAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.ARMOR).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.STEP_HEIGHT).add(Attributes.JUMP_STRENGTH);
    }

    // Called once as the mob is spawned; nothing here is rolled per spawn.
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        return spawnGroupData;
    }

    protected void registerGoals() {}

    protected PathNavigation createNavigation(Level level) { return new PathNavigation(this, level); }

    public PathNavigation getNavigation() { return navigation; }

    public LookControl getLookControl() { return lookControl; }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) { this.target = target; }

    // A melee hit with the mob's attack damage.
    public boolean doHurtTarget(Entity target) {
        // Vanilla also applies the attack's knockback and fire. This stub only deals the damage.
        return target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    public void setPersistenceRequired() { persistenceRequired = true; }

    public boolean isPersistenceRequired() { return persistenceRequired; }

    public boolean removeWhenFarAway(double distanceSqr) { return true; }

    public boolean requiresCustomPersistence() { return false; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    @Override public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    // The chance the slot's item drops when the mob dies (vanilla default 0.085; above 1 always).
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    @Override
    public void die(DamageSource source) {
        if (!isRemoved() && !level().isClientSide)
            equipment.forEach((slot, stack) -> { if (!stack.isEmpty() && getRandom().nextFloat() < dropChances.getOrDefault(slot, 0.085f)) level().dropped.add(stack); });
        super.die(source);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return isAlive() ? mobInteract(player, hand) : InteractionResult.PASS;
    }

    @Override
    public void aiStep() {
        if (!level().isClientSide) serverAiStep();
        super.aiStep();
        walkAnimation.update((float) Math.min(Math.hypot(getX() - xo, getZ() - zo) * 4, 1), 0.4F);
    }

    // Targets, goals, then the walk and the head turn they asked for.
    protected void serverAiStep() {
        // Vanilla also ticks sensing, move control and jump control here, and runs full goal
        // selection only on alternate ticks.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        lookControl.tick();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // In vanilla, Mob.hurt does not change the target, because a HurtByTargetGoal does that.
        // This stub retargets on every damaging hit from another living entity.
        if (hurt && source.getEntity() instanceof LivingEntity attacker && attacker != this) target = attacker;
        return hurt;
    }
}
