// Stand-in for Minecraft's ServerLevel: a server-side level of the integrated server, and the particles it sent to clients.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    // Normal difficulty: 1.5, rising to 2 over the first days of the world.
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Ignores pos, moon phase and chunk inhabited time, which Minecraft's value depends on.
        return new DifficultyInstance(2 * (0.75F + Math.max(0, Math.min(1, (gameTime - 72000F) / 1440000F)) * 0.25F));
    }

    @Override public List<ServerPlayer> players() { return getEntitiesOfClass(ServerPlayer.class, null, p -> true); }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    /** The particles sent to the clients since the last look: kind (a registered type's id, else the options) -> count. */
    public final Map<String, Integer> particlesSent = new LinkedHashMap<>();

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        String kind = particle instanceof ParticleType<?> t ? String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(t))
                : particle instanceof BlockParticleOption b ? BuiltInRegistries.PARTICLE_TYPE.getKey(b.type()) + " of a block" : particle.toString();
        particlesSent.merge(kind, count, Integer::sum);
        // Minecraft returns how many players got the packet; this returns count.
        return count;
    }

    // Only the ground blocks: free when the box is above it.
    public boolean noCollision(Entity entity, AABB box) { return box.minY >= GROUND; }
}
