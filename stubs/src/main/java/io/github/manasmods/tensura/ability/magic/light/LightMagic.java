// Stand-in for Tensura's light magic (tensura:light): a Magic whose package names its element.
package io.github.manasmods.tensura.ability.magic.light;

import io.github.manasmods.tensura.ability.magic.Magic;

public class LightMagic extends Magic {
}
