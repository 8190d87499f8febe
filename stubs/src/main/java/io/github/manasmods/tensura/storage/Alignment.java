// Stand-in for Tensura's Alignment: an entity's moral alignment.
package io.github.manasmods.tensura.storage;

public enum Alignment {
    GOOD, NEUTRAL, EVIL
}
