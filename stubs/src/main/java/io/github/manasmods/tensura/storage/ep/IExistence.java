// Stand-in for Tensura's IExistence: an entity's magicule, aura (EP = their sum), base maxima, alignment, name, soul points, boss kills, awakening, items offered.
package io.github.manasmods.tensura.storage.ep;

import io.github.manasmods.tensura.storage.Alignment;

public class IExistence {
    private double magicule, aura, baseMagicule, baseAura;
    private Alignment alignment = Alignment.NEUTRAL;
    private String name;
    private int bossKills, soulPoints;
    private boolean awakened, skippingEPDrop;
    public final java.util.Map<net.minecraft.world.item.Item, Integer> consumed = new java.util.HashMap<>();

    public IExistence(double baseMagicule, double baseAura) { this.baseMagicule = baseMagicule; this.baseAura = baseAura; }

    public double getMagicule() { return magicule; }

    public void setMagicule(double magicule) { this.magicule = Math.max(0, magicule); }

    public double getAura() { return aura; }

    public void setAura(double aura) { this.aura = Math.max(0, aura); }

    public double getEP() { return magicule + aura; }

    public double getBaseMagicule() { return baseMagicule; }

    public void setBaseMagicule(double v) { baseMagicule = Math.max(0, v); }

    public double getBaseAura() { return baseAura; }

    public void setBaseAura(double v) { baseAura = Math.max(0, v); }

    public Alignment getAlignment() { return alignment; }

    public void setAlignment(Alignment alignment) { this.alignment = alignment; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getSoulPoints() { return soulPoints; }

    public void setSoulPoints(int soulPoints) { this.soulPoints = Math.max(0, soulPoints); }

    public int getBossKills() { return bossKills; }

    public void setBossKills(int bossKills) { this.bossKills = bossKills; }

    public boolean isAwakened() { return awakened; }

    public void setAwakened(boolean awakened) { this.awakened = awakened; }

    // Set when the entity's death should give no EP.
    public void setSkippingEPDrop(boolean skip) { skippingEPDrop = skip; }

    public boolean isSkippingEPDrop() { return skippingEPDrop; }

    // Tensura queues a client sync here; the client shares this storage in the stand-in world.
    public void markDirty() {}
}
