// Stand-in for FTB Teams' commands: /ftbteams party create [name] | invite <player> | join <team>.
package dev.ftb.mods.ftbteams.data;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import java.util.Optional;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class FTBTeamsCommands {
    private FTBTeamsCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("ftbteams").then(Commands.literal("party")
            .then(Commands.literal("create").executes(c -> create(c, null))
                .then(Commands.argument("name", StringArgumentType.word()).executes(c -> create(c, StringArgumentType.getString(c, "name")))))
            .then(Commands.literal("invite").then(Commands.argument("player", StringArgumentType.word()).executes(FTBTeamsCommands::invite)))
            .then(Commands.literal("join").then(Commands.argument("team", StringArgumentType.word()).executes(FTBTeamsCommands::join)))));
    }

    private static int create(CommandContext<CommandSourceStack> c, String name) {
        ServerPlayer p = c.getSource().getPlayer();
        if (p == null || !FTBTeamsAPI.api().isManagerLoaded()) return 0;
        Optional<Team> t = FTBTeamsAPI.api().getManager().createParty(p, name != null ? name : p.getScoreboardName() + "_Party");
        if (t.isEmpty()) { c.getSource().sendFailure(Component.literal("You are already in a party")); return 0; }
        c.getSource().sendSuccess(() -> Component.literal("Party created: ").append(t.get().getColoredName()), false);
        return 1;
    }

    private static int invite(CommandContext<CommandSourceStack> c) {
        ServerPlayer p = c.getSource().getPlayer();
        if (p == null || !FTBTeamsAPI.api().isManagerLoaded()) return 0;
        String name = StringArgumentType.getString(c, "player");
        // The player argument is one word matched exactly against online players' names in this
        // stub, whereas FTB Teams' invite takes a player argument that also accepts selectors.
        ServerPlayer who = p.server.getPlayerList().getPlayers().stream().filter(o -> o.getScoreboardName().equals(name)).findFirst().orElse(null);
        TeamManager m = FTBTeamsAPI.api().getManager();
        if (who == null || !m.invite(p, who)) { c.getSource().sendFailure(Component.literal("Can't invite that player")); return 0; }
        Team t = m.getTeamForPlayer(p).get();
        who.sendSystemMessage(Component.literal("You were invited to ").append(t.getColoredName()).append(Component.literal(": /ftbteams party join " + t.getShortName())));
        c.getSource().sendSuccess(() -> Component.literal("Invited " + who.getScoreboardName()), false);
        return 1;
    }

    private static int join(CommandContext<CommandSourceStack> c) {
        ServerPlayer p = c.getSource().getPlayer();
        if (p == null || !FTBTeamsAPI.api().isManagerLoaded()) return 0;
        Optional<Team> t = FTBTeamsAPI.api().getManager().getTeamByName(StringArgumentType.getString(c, "team"));
        if (t.isEmpty() || !FTBTeamsAPI.api().getManager().join(p, t.get())) { c.getSource().sendFailure(Component.literal("You have no invitation to that party")); return 0; }
        for (ServerPlayer m : t.get().getOnlineMembers()) m.sendSystemMessage(Component.literal(p.getScoreboardName() + " joined ").append(t.get().getColoredName()));
        return 1;
    }
}
