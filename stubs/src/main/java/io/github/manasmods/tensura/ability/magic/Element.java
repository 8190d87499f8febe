// Stand-in for Tensura's Element: the magic elements.
package io.github.manasmods.tensura.ability.magic;

public enum Element {
    UNIDENTIFIED, FLAME, WATER, WIND, EARTH, DARKNESS, LIGHT, SPACE
}
