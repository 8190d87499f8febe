// Stand-in for Advent of Ascension's start-up: the mobs the elemental forms name (aoa3:*), with their default health, attack and armor.
package net.tslat.aoa3.advent;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public final class AdventOfAscension {
    private AdventOfAscension() {}

    public static void init() {
        // id, width, height, max health, attack, armor
        for (String m : List.of("embrake 0.9 1.6 60 8 2", "nethengeic_beast 1.5 2.5 150 12 6", "chomper 1.0 0.8 40 7 0",
                "smilodon 1.2 1.3 70 9 2", "void_walker 0.8 2.6 80 10 4")) {
            String[] a = m.split(" ");
            // Each type builds a plain Mob, so these have none of Advent of Ascension's own mob
            // behaviour.
            EntityType<Mob> type = new EntityType<>(Mob::new, MobCategory.MONSTER, EntityDimensions.scalable(Float.parseFloat(a[1]), Float.parseFloat(a[2])));
            BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("aoa3", a[0]), type);
            DefaultAttributes.SUPPLIERS.put(type, AttributeSupplier.builder().add(Attributes.MAX_HEALTH, Double.parseDouble(a[3]))
                    .add(Attributes.ATTACK_DAMAGE, Double.parseDouble(a[4])).add(Attributes.ARMOR, Double.parseDouble(a[5])).build());
        }
    }
}
