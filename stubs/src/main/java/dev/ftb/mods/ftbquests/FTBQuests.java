// Stand-in for FTB Quests' mod class: loads the quest book when the server starts and on /ftbquests reload.
package dev.ftb.mods.ftbquests;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public class FTBQuests {
    public static void init() {
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent e) -> load());
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> ServerQuestFile.INSTANCE = null);
        // The /ftbquests command here has no permission check, unlike FTB Quests, which requires
        // operator permission outside single player.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(Commands.literal("ftbquests")
                .then(Commands.literal("reload").executes(c -> {
                    load();
                    c.getSource().sendSuccess(() -> Component.literal("Quests reloaded: " + ServerQuestFile.INSTANCE.getAllChapters().size() + " chapters"), false);
                    return 1;
                }))));
    }

    /** The chapter files in config/ftbquests/quests/chapters. */
    private static void load() {
        ServerQuestFile.load(FMLPaths.CONFIGDIR.get().resolve("ftbquests/quests/chapters"));
    }
}
