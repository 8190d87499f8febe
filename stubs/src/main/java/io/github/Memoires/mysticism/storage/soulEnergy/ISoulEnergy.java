// Stand-in for Mysticism's ISoulEnergy: a player's current soul energy (never below 0).
package io.github.Memoires.mysticism.storage.soulEnergy;

public class ISoulEnergy {
    private double soulEnergy;

    public ISoulEnergy(double soulEnergy) { this.soulEnergy = Math.max(0, soulEnergy); }

    public double getSoulEnergy() { return soulEnergy; }

    public void setSoulEnergy(double value) { soulEnergy = Math.max(0, value); }

    public void reduceSoulEnergy(double amount) { setSoulEnergy(soulEnergy - amount); }

    // Mysticism queues a client sync here; the client shares this storage in the stand-in world.
    public void markDirty() {}
}
