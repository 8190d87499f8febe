// Stand-in for NeoForge's PlayerInteractEvent: RightClickItem (a held item used) and EntityInteract (an entity right-clicked); both cancellable.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent {
    protected PlayerInteractEvent(Player player) { super(player); }

    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        /**
         * No hand is kept here, while NeoForge's event reports it through getHand.
         */
        public RightClickItem(Player player) { super(player); }
    }

    // Posted when a player right-clicks an entity, before the entity's own interaction; cancellable.
    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final InteractionHand hand;
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) { super(player); this.hand = hand; this.target = target; }

        public InteractionHand getHand() { return hand; }

        public Entity getTarget() { return target; }
    }
}
