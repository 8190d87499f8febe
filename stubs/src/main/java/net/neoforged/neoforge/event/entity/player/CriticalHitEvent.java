// Stand-in for NeoForge's CriticalHitEvent: decides whether a player's melee hit is critical and its multiplier.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CriticalHitEvent extends PlayerEvent {
    private float damageMultiplier;
    private boolean criticalHit;

    /**
     * The target argument is ignored, so unlike NeoForge's event there is no getTarget.
     */
    public CriticalHitEvent(Player player, Entity target, float damageMultiplier, boolean isCriticalHit) {
        super(player);
        this.damageMultiplier = damageMultiplier;
        this.criticalHit = isCriticalHit;
    }

    public float getDamageMultiplier() { return damageMultiplier; }

    public void setDamageMultiplier(float damageMultiplier) { this.damageMultiplier = damageMultiplier; }

    public boolean isCriticalHit() { return criticalHit; }

    public void setCriticalHit(boolean criticalHit) { this.criticalHit = criticalHit; }
}
