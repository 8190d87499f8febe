// Stand-in for Tensura's TensuraDamageSource: what Tensura adds to every damage source, the ability (and its mode) that dealt it.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

public interface TensuraDamageSource {
    ManasSkillInstance tensura$getAbilityInstance();

    int tensura$getAbilityMode();
}
