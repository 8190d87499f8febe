// Stand-in for Epic Fight's EpicFightCapabilities: item capabilities by item, and one patch per player entity.
package yesman.epicfight.world.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public final class EpicFightCapabilities {
    public static final Map<Item, CapabilityItem> ITEM_CAPABILITY_PROVIDER = new HashMap<>();
    private static final Map<Entity, LivingEntityPatch<?>> PATCHES = new WeakHashMap<>();

    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        CapabilityItem cap = ITEM_CAPABILITY_PROVIDER.get(stack.getItem());
        return cap == null ? CapabilityItem.EMPTY : cap;
    }

    /** Players get a patch (server players a ServerPlayerPatch) on first request; other entities have none. */
    private static LivingEntityPatch<?> patch(Entity entity) {
        // Only players get patches here; Epic Fight also attaches patches to many other living
        // entities.
        if (!(entity instanceof Player player)) return null;
        return PATCHES.computeIfAbsent(player, e -> player instanceof ServerPlayer sp ? new ServerPlayerPatch(sp) : new PlayerPatch<>(player));
    }

    public static <T> T getEntityPatch(Entity entity, Class<T> type) {
        Object patch = patch(entity);
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    public static PlayerPatch<?> getPlayerPatch(Player player) { return getEntityPatch(player, PlayerPatch.class); }

    public static ServerPlayerPatch getServerPlayerPatch(ServerPlayer player) { return getEntityPatch(player, ServerPlayerPatch.class); }
}
