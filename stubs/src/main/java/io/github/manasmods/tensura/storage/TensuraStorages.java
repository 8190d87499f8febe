// Stand-in for Tensura's TensuraStorages: each entity's existence (energies), kept by UUID so it survives respawn.
package io.github.manasmods.tensura.storage;

import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;

public final class TensuraStorages {
    private static final Map<UUID, IExistence> EXISTENCE = new HashMap<>();

    private TensuraStorages() {}

    // A new existence gets 10 EP per max health point (half magicule, half aura) and starts full.
    public static synchronized IExistence getExistenceFrom(LivingEntity entity) {
        IExistence x = EXISTENCE.get(entity.getUUID());
        if (x == null) {
            double half = entity.getMaxHealth() * 5;
            EXISTENCE.put(entity.getUUID(), x = new IExistence(half, half));
            x.setMagicule(EnergyHelper.getMaxMagicule(entity));
            x.setAura(EnergyHelper.getMaxAura(entity));
        }
        return x;
    }
}
