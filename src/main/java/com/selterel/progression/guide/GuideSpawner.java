package com.selterel.progression.guide;

import com.selterel.progression.Prog;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;

/**
 * When a player steps somewhere a guide belongs and hasn't met that guide yet,
 * the guide appears nearby — with a flash and a line of chat. At most once per
 * game day per guide and player, and not while that guide is already around.
 */
public final class GuideSpawner {
    private GuideSpawner() {}

    /** Per-player check; cheap unless it actually spawns. */
    public static void tick(ServerPlayer sp) {
        // Spectators never trigger a guide.
        if (sp.isSpectator() || GuideDefs.DEFS.isEmpty()) return;
        ServerLevel level = sp.serverLevel();
        GuideDefs.Def d = GuideDefs.forPlace(level.dimension().location().toString(), level.getBiome(sp.blockPosition()));
        if (d == null) return;
        // Once met, a guide never appears for that player again.
        if (sp.getPersistentData().getCompound("tc_guides_met").contains(d.id)) return; // already had their conversation(s)

        CompoundTag spawned = sp.getPersistentData().getCompound("tc_guides_spawned");
        long now = level.getGameTime();
        // 24 × 1000 = one game day. The contains check keeps a missing entry (read as 0) from
        // blocking spawns early in a world's life.
        if (now - spawned.getLong(d.id) < 24 * 1000L && spawned.contains(d.id)) return; // spawned for this player recently

        // Any copy of this guide within 160 blocks counts as already around, whoever it appeared
        // for.
        AABB box = new AABB(sp.blockPosition()).inflate(160);
        if (!level.getEntitiesOfClass(GuideEntity.class, box, e -> d.id.equals(e.guideId())).isEmpty()) return;

        GuideEntity e = spawn(sp, d, 8, 14);
        if (e != null) {
            // Only stamped when a spawn succeeds, so a failed spot search tries again on a later
            // tick.
            spawned.putLong(d.id, now);
            sp.getPersistentData().put("tc_guides_spawned", spawned);
            sp.sendSystemMessage(Component.translatable("tensura_classes.guide.arrives", d.name)
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        }
    }

    /** Spawns the guide at a free spot between {@code minR} and {@code maxR} blocks away; null if none found. */
    public static GuideEntity spawn(ServerPlayer sp, GuideDefs.Def d, int minR, int maxR) {
        ServerLevel level = sp.serverLevel();
        BlockPos spot = findSpot(level, sp.blockPosition(), minR, maxR, sp.getRandom());
        if (spot == null) return null;
        GuideEntity e = Prog.GUIDE.create(level);
        if (e == null) return null;
        e.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, sp.getRandom().nextFloat() * 360f, 0f);
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
        e.setGuide(d);
        level.addFreshEntity(e);
        level.sendParticles(ParticleTypes.END_ROD, spot.getX() + 0.5, spot.getY() + 1, spot.getZ() + 0.5, 20, 0.3, 0.8, 0.3, 0.02);
        return e;
    }

    public static BlockPos findSpot(ServerLevel level, BlockPos origin, int minR, int maxR, RandomSource r) {
        // 40 random tries; returns null if none fits.
        for (int i = 0; i < 40; i++) {
            double ang = r.nextDouble() * Math.PI * 2.0;
            // Distance is minR to maxR inclusive; the max(1, …) keeps nextInt's bound positive,
            // and if maxR is below minR the distance is always minR.
            int dist = minR + r.nextInt(Math.max(1, maxR - minR + 1));
            int x = origin.getX() + (int) (Math.cos(ang) * dist);
            int z = origin.getZ() + (int) (Math.sin(ang) * dist);
            // a column of open air with ground under it, near the player's height
            for (int dy = 6; dy >= -8; dy--) {
                BlockPos p = new BlockPos(x, origin.getY() + dy, z);
                // A solid, fluid-free floor with two air blocks above it, enough room to stand.
                if (level.getBlockState(p.below()).isSolid() && level.getBlockState(p).isAir()
                        && level.getBlockState(p.above()).isAir() && level.getFluidState(p.below()).isEmpty()) {
                    return p;
                }
            }
        }
        return null;
    }
}
