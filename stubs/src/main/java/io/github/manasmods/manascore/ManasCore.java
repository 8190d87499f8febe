// Stand-in for ManasCore's start-up: ticks every living entity's learned skills on the server.
package io.github.manasmods.manascore;

import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class ManasCore {
    private ManasCore() {}

    public static void init() {
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, e -> {
            if (e.getEntity() instanceof LivingEntity le && !le.level().isClientSide()) SkillStorage.tick(le);
        });
    }
}
