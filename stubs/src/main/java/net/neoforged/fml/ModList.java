// Stand-in for FML's ModList: the mods present are the ones that have a stand-in here.
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = Set.of("irons_artifice", "epicfight", "iceandfire", "mysticism", "trnightmare",
            "specs_irons_spellbooks");

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
