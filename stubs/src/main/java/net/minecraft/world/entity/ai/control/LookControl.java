// Stand-in for Minecraft's LookControl: turns the mob's head toward a wanted point, limited degrees per tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private float yMaxRotSpeed, xMaxRotAngle;
    private boolean looking;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity e, float yMaxRotSpeed, float xMaxRotAngle) { setLookAt(e.getX(), e.getEyeY(), e.getZ(), yMaxRotSpeed, xMaxRotAngle); }

    public void setLookAt(double x, double y, double z) { setLookAt(x, y, z, 10, 40); }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        wantedX = x; wantedY = y; wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        looking = true;
    }

    public boolean isLookingAtTarget() { return looking; }

    public void tick() {
        // Vanilla turns the head back toward the body when there is nothing to look at. This stub
        // leaves it where it is.
        if (!looking) return;
        looking = false;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.yHeadRot = rotate(mob.yHeadRot, yaw, yMaxRotSpeed);
        mob.setXRot(rotate(mob.getXRot(), Mth.clamp(pitch, -xMaxRotAngle, xMaxRotAngle), xMaxRotAngle));
    }

    private static float rotate(float from, float to, float max) {
        return from + Mth.clamp(Mth.wrapDegrees(to - from), -max, max);
    }
}
