// Stand-in for Minecraft's Entity: id, UUID, level, position, rotation, motion, size, removal, persistent data, attachments.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class Entity {
    private static int nextId = 1;
    private final EntityType<?> type;
    private Level level;
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo, xOld, yOld, zOld;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    private boolean onGround, shiftKeyDown, sprinting, customNameVisible, invulnerable;
    private Component customName;
    public boolean noPhysics, horizontalCollision;
    public float fallDistance;
    public int tickCount, invulnerableTime;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private final RandomSource random = RandomSource.create();
    private final CompoundTag persistentData = new CompoundTag();
    public final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    protected final SynchedEntityData entityData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        dimensions = type.getDimensions();
        setPos(0, 0, 0);
        SynchedEntityData.Builder data = new SynchedEntityData.Builder();
        defineSynchedData(data);
        entityData = data.build();
    }

    // Each class adds its synced slots (with defaults) after its superclass's.
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public RandomSource getRandom() { return random; }

    public DamageSources damageSources() { return level.damageSources(); }

    public CompoundTag getPersistentData() { return persistentData; }

    // The subclass's own data, written to and read from the entity's saved tag.
    protected void addAdditionalSaveData(CompoundTag tag) {}

    protected void readAdditionalSaveData(CompoundTag tag) {}

    /**
     * This is always empty here; Minecraft returns the level's registries.
     */
    public net.minecraft.core.RegistryAccess registryAccess() { return net.minecraft.core.RegistryAccess.EMPTY; }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> t) { return (T) attachments.computeIfAbsent(t, k -> t.create()); }

    public <T> T setData(AttachmentType<T> t, T value) { @SuppressWarnings("unchecked") T old = (T) attachments.put(t, value); return old; }

    public void setCustomName(Component name) { customName = name; }

    public Component getCustomName() { return customName; }

    public boolean hasCustomName() { return customName != null; }

    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }

    public boolean isCustomNameVisible() { return customNameVisible; }

    // The custom name, else the translated name of the entity type.
    public Component getName() {
        if (customName != null) return customName;
        ResourceLocation key = EntityType.getKey(type);
        return Component.translatable(key == null ? "entity.unregistered_sadface" : "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.'));
    }

    /**
     * Only the name is returned here; Minecraft adds team formatting, a hover event and the UUID
     * as insertion.
     */
    public Component getDisplayName() { return getName(); }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isInvulnerable() { return invulnerable; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public int getBlockY() { return (int) Math.floor(y); }

    public void setPosRaw(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void moveTo(Vec3 v) { moveTo(v.x, v.y, v.z, yRot, xRot); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        setYRot(yRot); setXRot(xRot);
        yRotO = yRot; xRotO = xRot;
    }

    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }

    public float getYRot() { return yRot; }

    public void setYRot(float r) { yRot = r; }

    public float getXRot() { return xRot; }

    public void setXRot(float r) { xRot = r; }

    public float getViewXRot(float partialTick) { return xRotO + (xRot - xRotO) * partialTick; }

    public Vec3 getLookAngle() {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }

    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean b) { onGround = b; }

    /**
     * The flag is ignored here; Minecraft keeps it in synced data, and the entity then makes no
     * sounds.
     */
    public void setSilent(boolean b) {}

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean b) { shiftKeyDown = b; }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean b) { sprinting = b; }

    public boolean isCrouching() { return getPose() == Pose.CROUCHING; }

    /**
     * This is always false here; Minecraft checks the fluid around the entity.
     */
    public boolean isInWater() { return false; }

    /**
     * This is always false here; in Minecraft, entities on the same team are allies.
     */
    public boolean isAlliedTo(Entity other) { return false; }

    /**
     * The pose is always standing here, so isCrouching() is false; Minecraft reads the pose from
     * synced data.
     */
    public Pose getPose() { return Pose.STANDING; }

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    // Size from the pose, as changed by EntityEvent.Size listeners.
    public void refreshDimensions() {
        dimensions = NeoForge.EVENT_BUS.post(new EntityEvent.Size(this, getDimensions(getPose()))).getNewSize();
        setPos(x, y, z);
    }

    public AABB getBoundingBox() { return bb; }

    public float getBbWidth() { return dimensions.width(); }

    public float getBbHeight() { return dimensions.height(); }

    public float getEyeHeight() { return dimensions.eyeHeight(); }

    public double getEyeY() { return y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    /**
     * The partial tick is ignored here; Minecraft interpolates both rotations with it.
     */
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }

    public double distanceToSqr(Vec3 v) { return position().distanceToSqr(v); }

    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }

    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    public boolean hurt(DamageSource source, float amount) { return false; }

    // Burning: one damage per second while the fire lasts.
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }

    // A player's right click on the entity.
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        removalReason = reason;
        level.entities.remove(this);
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public net.minecraft.server.MinecraftServer getServer() { return level instanceof net.minecraft.server.level.ServerLevel sl ? sl.getServer() : null; }

    // Moves this entity to the transition's level, position, motion and rotation; returns the entity there.
    public Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition t) {
        // The same object moves here; for entities other than players, Minecraft creates a copy in
        // the target level, removes the old one and returns the copy.
        if (level != t.newLevel()) {
            level.entities.remove(this);
            level = t.newLevel();
            level.entities.add(this);
        }
        moveTo(t.pos().x, t.pos().y, t.pos().z, t.yRot(), t.xRot());
        setDeltaMovement(t.speed());
        t.postDimensionTransition().onTransition(this);
        return this;
    }

    public void tick() {
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        yRotO = yRot; xRotO = xRot;
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        // Here neither fire immunity nor water shortens burning, as both do in Minecraft.
        if (remainingFireTicks > 0 && --remainingFireTicks % 20 == 0)
            hurt(damageSources().source(net.minecraft.world.damagesource.DamageTypes.ON_FIRE, null, null), 1);
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + EntityType.getKey(type) + " #" + id + " " + uuid + "]"; }

    public enum RemovalReason { KILLED, DISCARDED }
}
