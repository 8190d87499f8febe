// Stand-in for Minecraft's ProjectileUtil: the nearest entity a segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    // Among the entities in box that pass the filter, the one whose box the segment from->to enters first (within maxDistSqr); null if none.
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        EntityHitResult best = null;
        double bestSqr = maxDistSqr;
        for (Entity e : shooter.level().getEntitiesOfClass(Entity.class, box, filter)) {
            // Unlike Minecraft, boxes are not grown by each entity's pick radius.
            AABB bb = e.getBoundingBox();
            Optional<Vec3> hit = bb.clip(from, to);
            boolean inside = from.x >= bb.minX && from.x <= bb.maxX && from.y >= bb.minY && from.y <= bb.maxY && from.z >= bb.minZ && from.z <= bb.maxZ;
            if (inside) hit = Optional.of(from);
            if (hit.isEmpty()) continue;
            double d = from.distanceToSqr(hit.get());
            if (d < bestSqr || bestSqr == 0) { best = new EntityHitResult(e, hit.get()); bestSqr = d; }
        }
        return best;
    }
}
