// Stand-in for Tensura's darkness magic (tensura:darkness): a Magic whose package names its element.
package io.github.manasmods.tensura.ability.magic.darkness;

import io.github.manasmods.tensura.ability.magic.Magic;

public class DarknessMagic extends Magic {
}
