// Stand-in for Minecraft's PathNavigation: walks the mob straight toward its destination over the flat ground, one step per tick.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 target;
    private double speedModifier, reach;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

    public boolean moveTo(double x, double y, double z, double speed) { return start(new Vec3(x, y, z), speed, 0.5); }

    // As a path does, it leads to where the entity stands now, ending next to it.
    public boolean moveTo(Entity entity, double speed) { return start(entity.position(), speed, 0.5 + (mob.getBbWidth() + entity.getBbWidth()) / 2); }

    /**
     * Always reports success and keeps a single point, while Minecraft's navigation builds a block
     * path and returns false when none is found.
     */
    private boolean start(Vec3 to, double speed, double reach) {
        target = to;
        speedModifier = speed;
        this.reach = reach;
        return true;
    }

    public void stop() { target = null; }

    public boolean isDone() { return target == null; }

    public boolean isInProgress() { return target != null; }

    public Vec3 getTargetPos() { return target; }

    /**
     * Walks in a straight line at constant height, passing through blocks.
     */
    public void tick() {
        if (target == null) return;
        double dx = target.x - mob.getX(), dz = target.z - mob.getZ(), dist = Math.sqrt(dx * dx + dz * dz);
        if (dist <= reach) { stop(); return; }
        double step = Math.min(dist - reach, speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        if (step <= 0) return;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90;
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
        mob.setPos(mob.getX() + dx / dist * step, mob.getY(), mob.getZ() + dz / dist * step);
    }
}
