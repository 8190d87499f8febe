/*
 * Registers one ClassSkill per skill spec under the tensura_classes namespace and keeps each
 * returned supplier keyed by spec id, so later lookups by id reach the registered skill.
 */
package com.selterel.skill;

import com.selterel.data.ClassDefs;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class ClassSkills {
    /**
     * LinkedHashMap keeps ids in registration order.
     */
    private static final Map<String, RegistrySupplier<ClassSkill>> SKILLS = new LinkedHashMap<>();

    private ClassSkills() {
    }

    public static void register() {
        for (ClassDefs.SkillSpec spec : ClassDefs.SKILLS.values()) {
            SKILLS.put(spec.id, SkillRegistry.SKILLS.register(
                    ResourceLocation.fromNamespaceAndPath("tensura_classes", spec.id),
                    () -> new ClassSkill(spec)
            ));
        }
    }

    public static void registerExtension(ClassDefs.SkillSpec spec) {
        // A repeated id returns early, so the same spec id is never registered twice through this
        // path.
        if (SKILLS.containsKey(spec.id)) return;
        SKILLS.put(spec.id, SkillRegistry.SKILLS.register(
                ResourceLocation.fromNamespaceAndPath("tensura_classes", spec.id),
                () -> new ClassSkill(spec)
        ));
    }

    public static ClassSkill get(String id) {
        RegistrySupplier<ClassSkill> supplier = SKILLS.get(id);
        // An unknown id yields null rather than an exception.
        return supplier == null ? null : supplier.get();
    }
}
