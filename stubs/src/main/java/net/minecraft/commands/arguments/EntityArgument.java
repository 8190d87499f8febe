// Stand-in for Minecraft's EntityArgument: a player given by name, @s or @p, resolved in the source's level.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() { return new EntityArgument(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        Entity self = source.getEntity();
        if (self instanceof ServerPlayer p && (selector.equals("@s") || selector.equals("@p"))) return p;
        // @p gives the first player this box search returns, not the nearest one as Minecraft
        // does.
        if (self != null)
            for (ServerPlayer p : self.level().getEntitiesOfClass(ServerPlayer.class, new AABB(new Vec3(-3.0E7, -1.0E4, -3.0E7), new Vec3(3.0E7, 1.0E4, 3.0E7))))
                if (selector.equals("@p") || p.getScoreboardName().equals(selector)) return p;
        throw new CommandSyntaxException(new LiteralMessage("No player was found"));
    }

    @Override public String parse(String token) throws CommandSyntaxException {
        if (token.startsWith("@") && !token.equals("@s") && !token.equals("@p"))
            throw new CommandSyntaxException(new LiteralMessage("Unknown selector type '" + token + "'"));
        return token;
    }
}
