// Stand-in for Nightmare's SoulType: the soul types (EMPTY: none rolled yet), with the Tensura skills each grants (null: none).
package com.github.hvnbael.trnightmare.capability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.resources.ResourceLocation;

public enum SoulType {
    EMPTY(null, null), FLAME("flame_manipulation", "flame_attack_resistance"), WATER("water_manipulation", "cold_resistance"),
    WIND("wind_manipulation", "electricity_resistance"), EARTH("earth_manipulation", null), DARKNESS("darkness", null),
    LIGHT("light", null), SPACE("spatial_manipulation", null), TIME(null, null), FANTASY(null, null), BATTLE(null, "physical_attack_resistance");

    private final String manipulation, resistance;

    SoulType(String manipulation, String resistance) { this.manipulation = manipulation; this.resistance = resistance; }

    private static ManasSkill skill(String path) {
        return path == null ? null : SkillAPI.getSkillRegistry().get(ResourceLocation.fromNamespaceAndPath("tensura", path));
    }

    public ManasSkill getManipulationOrTransformSkill() { return skill(manipulation); }

    public ManasSkill getResistanceSkill() { return skill(resistance); }
}
