// Stand-in for FML's ModList: the mods present are the ones that have a stand-in here.
package net.neoforged.fml;

import java.util.List;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = Set.of("ftbquests", "ftbteams", "irons_artifice", "epicfight", "iceandfire", "mysticism", "trnightmare",
            "specs_irons_spellbooks", "tensuraevolution", "geckolib", "tensura_shinobi", "aoa3", "tensura_legends");

    public static ModList get() { return INSTANCE; }

    // The start option --without (system property game.without) lists mod ids left out of this start.
    public boolean isLoaded(String modId) {
        return loaded.contains(modId) && !List.of(System.getProperty("game.without", "").split(",")).contains(modId);
    }
}
