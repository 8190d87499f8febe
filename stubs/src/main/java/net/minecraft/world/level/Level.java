// Stand-in for Minecraft's Level: one flat dimension (stone below y=64, air above) holding entities, game time and game rules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    protected static final double GROUND = 64;
    public final boolean isClientSide;
    public final List<Entity> entities = new ArrayList<>();
    public final List<ItemStack> dropped = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final DamageSources damageSources = new DamageSources();
    private final GameRules gameRules = new GameRules();
    protected long gameTime;

    private static final FluidState NO_FLUID = new FluidState(true);
    private static final Holder<Biome> PLAINS = biome("plains"), FOREST = biome("forest"), NETHER_WASTES = biome("nether_wastes"), THE_END = biome("the_end");
    static { TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("is_forest")).members().add(ResourceLocation.withDefaultNamespace("forest")); }

    public Level(ResourceKey<Level> dimension, boolean isClientSide) { this.dimension = dimension; this.isClientSide = isClientSide; }

    private static Holder<Biome> biome(String name) { return new Holder.Reference<>(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name)), new Biome()); }

    // The flat world has one biome per dimension, but for a forest in the overworld from x = 1000 east.
    public Holder<Biome> getBiome(BlockPos pos) { return dimension.equals(NETHER) ? NETHER_WASTES : dimension.equals(END) ? THE_END : pos.getX() >= 1000 ? FOREST : PLAINS; }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace(name));
    }

    public boolean isClientSide() { return isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    public long getGameTime() { return gameTime; }

    public DamageSources damageSources() { return damageSources; }

    public GameRules getGameRules() { return gameRules; }

    public boolean addFreshEntity(Entity e) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this, false)).isCanceled()) return false;
        e.setLevel(this);
        entities.add(e);
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public List<? extends Player> players() { return getEntitiesOfClass(Player.class, null, p -> true); }

    // The nearest non-spectator player within maxDistance of the entity (any distance when negative), or null.
    public Player getNearestPlayer(Entity entity, double maxDistance) {
        Player best = null;
        double bestSqr = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player p : players()) {
            double d = p.distanceToSqr(entity);
            if (!p.isSpectator() && d <= bestSqr) { best = p; bestSqr = d; }
        }
        return best;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) { return getEntitiesOfClass(cls, box, e -> true); }

    // box == null: anywhere in the level
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (cls.isInstance(e) && !e.isRemoved() && (box == null || e.getBoundingBox().intersects(box)) && filter.test(cls.cast(e)))
                out.add(cls.cast(e));
        return out;
    }

    public BlockHitResult clip(ClipContext ctx) {
        Vec3 a = ctx.getFrom(), b = ctx.getTo();
        if (a.y < GROUND) return new BlockHitResult(a, false);
        if (b.y >= GROUND) return new BlockHitResult(b, true);
        return new BlockHitResult(a.lerp(b, (a.y - GROUND) / (a.y - b.y)), false);
    }

    // Stone below the ground level, air from it up.
    public BlockState getBlockState(BlockPos pos) { return (pos.getY() < GROUND ? Blocks.STONE : Blocks.AIR).defaultBlockState(); }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    // No water or lava in the flat world.
    public FluidState getFluidState(BlockPos pos) { return NO_FLUID; }

    // The first free block above the surface at x, z.
    public int getHeight(Heightmap.Types type, int x, int z) { return (int) GROUND; }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /**
     * This stub plays nothing, unlike Minecraft, which plays the sound at the position for nearby
     * players (on the server, for everyone but the given player).
     */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // One game tick of this level: time advances and every entity ticks.
    public void tick() {
        gameTime++;
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved()) continue;
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
    }
}
