// Stand-in for Minecraft's Entity: id, UUID, level, position, rotation, motion, size, removal, persistent data, attachments.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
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
    private boolean onGround, shiftKeyDown, sprinting;
    public boolean noPhysics, horizontalCollision;
    public float fallDistance;
    public int tickCount, invulnerableTime;
    private RemovalReason removalReason;
    private final RandomSource random = RandomSource.create();
    private final CompoundTag persistentData = new CompoundTag();
    public final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        dimensions = type.getDimensions();
        setPos(0, 0, 0);
    }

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

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> t) { return (T) attachments.computeIfAbsent(t, k -> t.create()); }

    public void setCustomName(Component name) {}

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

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

    public void setSilent(boolean b) {}

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean b) { shiftKeyDown = b; }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean b) { sprinting = b; }

    public boolean isCrouching() { return getPose() == Pose.CROUCHING; }

    public boolean isInWater() { return false; }

    public boolean isAlliedTo(Entity other) { return false; }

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

    public double distanceToSqr(Vec3 v) { return position().distanceToSqr(v); }

    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        removalReason = reason;
        level.entities.remove(this);
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void tick() {
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        yRotO = yRot; xRotO = xRot;
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + EntityType.getKey(type) + " #" + id + " " + uuid + "]"; }

    public enum RemovalReason { KILLED, DISCARDED }
}
