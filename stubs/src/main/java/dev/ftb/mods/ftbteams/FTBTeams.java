// Stand-in for FTB Teams' mod class: registers its commands and loads its team manager with the server.
package dev.ftb.mods.ftbteams;

import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.data.FTBTeamsCommands;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public class FTBTeams {
    public static void init() {
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> FTBTeamsCommands.register(e.getDispatcher()));
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent e) -> TeamManager.load(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> TeamManager.load(null));
    }
}
