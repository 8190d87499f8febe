// Stand-in for Nightmare's SoulType: the soul types.
package com.github.hvnbael.trnightmare.capability;

public enum SoulType {
    FLAME, WATER, WIND, EARTH, DARKNESS, LIGHT, SPACE, TIME, FANTASY, BATTLE
}
