// Stand-in for Iron's Spells' MagicData: an entity's mana, starting full and regenerating with max mana and mana regen.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;

public class MagicData {
    private static final Map<LivingEntity, MagicData> DATA = new WeakHashMap<>();
    private final LivingEntity entity;
    private float mana = -1;
    private int lastTick;

    private MagicData(LivingEntity entity) { this.entity = entity; }

    public static MagicData getPlayerMagicData(LivingEntity entity) { return DATA.computeIfAbsent(entity, MagicData::new); }

    /** Catches up on the ticks since the last look: 0.1% of max mana per tick, times mana regen, up to max mana. */
    public float getMana() {
        float max = (float) entity.getAttributeValue(AttributeRegistry.MAX_MANA);
        int ticks = Math.max(0, entity.tickCount - lastTick);
        lastTick = entity.tickCount;
        mana = mana < 0 ? max : (float) Math.min(max, mana + ticks * max * 0.001 * entity.getAttributeValue(AttributeRegistry.MANA_REGEN));
        return mana;
    }

    public void setMana(float mana) { getMana(); this.mana = Math.max(0, mana); }
}
