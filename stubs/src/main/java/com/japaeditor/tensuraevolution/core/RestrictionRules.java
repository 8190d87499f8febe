// Stand-in for Tensura Evolution's RestrictionRules: skills that only special acquisition grants, never the shop.
package com.japaeditor.tensuraevolution.core;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public final class RestrictionRules {
    private static final Set<ResourceLocation> RESTRICTED = Set.of(ResourceLocation.fromNamespaceAndPath("tensura", "chosen_one"));

    private RestrictionRules() {}

    public static boolean isRestricted(ResourceLocation skill) { return RESTRICTED.contains(skill); }
}
