// Stand-in for Epic Fight's PlayerPatch: stamina (max from the epicfight:stamina attribute, regenerating after a wait) and the vanilla / Epic Fight mode.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.world.entity.player.Player;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.entity.ai.attribute.EpicFightAttributes;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    private boolean epicFightMode = true;
    private float stamina = -1;
    private int regenAwait, lastTick;

    public PlayerPatch(T original) { super(original); }

    public float getMaxStamina() { return (float) original.getAttributeValue(EpicFightAttributes.MAX_STAMINA); }

    /** Catches up on the ticks since the last look: the wait counts down first, then 1% of max stamina per tick comes back. */
    private void regen() {
        float max = getMaxStamina();
        int ticks = Math.max(0, original.tickCount - lastTick), wait = Math.min(ticks, regenAwait);
        lastTick = original.tickCount;
        regenAwait -= wait;
        stamina = stamina < 0 ? max : Math.min(max, stamina + (ticks - wait) * max * 0.01f);
    }

    public float getStamina() { regen(); return stamina; }

    public void setStamina(float value) { regen(); stamina = Math.max(0, Math.min(getMaxStamina(), value)); }

    public int getStaminaRegenAwaitTicks() { regen(); return regenAwait; }

    public void setStaminaRegenAwaitTicks(int ticks) { regen(); regenAwait = ticks; }

    public boolean isEpicFightMode() { return epicFightMode; }

    /**
     * synchronize is ignored; Epic Fight sends the mode change over the network when true.
     */
    public void toVanillaMode(boolean synchronize) { epicFightMode = false; }

    public void toEpicFightMode(boolean synchronize) { epicFightMode = true; }

    @Override public boolean overrideRender() { return epicFightMode; }
}
