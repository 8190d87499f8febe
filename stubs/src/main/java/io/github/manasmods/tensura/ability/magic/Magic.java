// Stand-in for Tensura's Magic: the base of magic spells (their package names the element).
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.tensura.ability.TensuraSkill;

public abstract class Magic extends TensuraSkill {
}
