/*
 * Registers the /rpgclass command tree through NeoForge's command event. info and reset act on the
 * player who runs them. The admin branch requires permission level 2 and targets a named player.
 * Each admin subcommand hands its work to ClassLogic, except points, which edits bonusPoints
 * directly and then syncs.
 */
package com.selterel.logic;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.selterel.Config;
import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /rpgclass: class info, self reset and admin tools. */
public final class Commands {

    private Commands() {}

    /**
     * This handler must be registered on the event bus to be called.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent e) {
        e.getDispatcher().register(
            net.minecraft.commands.Commands.literal("rpgclass")
                .then(net.minecraft.commands.Commands.literal("info").executes(ctx -> {
                    // getPlayerOrException makes the command fail when it is run by a non-player
                    // source such as the console.
                    PlayerClassData d = ClassLogic.data(ctx.getSource().getPlayerOrException());
                    ClassDefs.RpgClass rc = ClassDefs.get(d.classId);
                    // Having no class still counts as success and returns 1.
                    if (rc == null) {
                        ctx.getSource().sendSuccess(() -> Component.translatable("tensura_classes.msg.no_class"), false);
                        return 1;
                    }
                    // A missing or unknown subclass is shown as "-".
                    String sub = rc.subclass(d.subclassId) == null ? "-" : rc.subclass(d.subclassId).name;
                    // XP is cut down to a whole number for display only.
                    ctx.getSource().sendSuccess(() -> Component.literal(
                        rc.name + " / " + sub + "  Lv " + d.level + "  XP " + (int) d.xp + "/" + PlayerClassData.xpForLevel(d.level)
                            + "  Points " + d.availablePoints() + "  Nodes " + d.unlocked.size()), false);
                    return 1;
                }))
                .then(net.minecraft.commands.Commands.literal("reset").executes(ctx -> {
                    ServerPlayer sp = ctx.getSource().getPlayerOrException();
                    // When free resets are off, only sources with permission level 2 can reset
                    // themselves.
                    if (!Config.ALLOW_FREE_RESET.get() && !ctx.getSource().hasPermission(2)) {
                        ctx.getSource().sendFailure(Component.translatable("tensura_classes.msg.reset_needs_scroll"));
                        return 0;
                    }
                    // keepKits is true, so a self reset never hands out kits or node items again.
                    ClassLogic.reset(sp, true);
                    ctx.getSource().sendSuccess(() -> Component.translatable("tensura_classes.msg.reset"), false);
                    return 1;
                }))
                .then(net.minecraft.commands.Commands.literal("admin").requires(s -> s.hasPermission(2))
                    .then(net.minecraft.commands.Commands.literal("set")
                        .then(net.minecraft.commands.Commands.argument("player", EntityArgument.player())
                            .then(net.minecraft.commands.Commands.argument("class", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(ClassDefs.CLASSES.keySet(), b))
                                .executes(ctx -> {
                                    var target = EntityArgument.getPlayer(ctx, "player");
                                    // An unknown class id returns 0 before any reset, so the
                                    // target is left untouched.
                                    if (ClassDefs.get(StringArgumentType.getString(ctx, "class")) == null) return 0;
                                    // This reset is required because chooseClass refuses a player
                                    // who already has a class.
                                    ClassLogic.reset(target, true);               // clear any prior class/branch
                                    ClassLogic.chooseClass(target, StringArgumentType.getString(ctx, "class"));
                                    return 1;
                                }))))
                    .then(net.minecraft.commands.Commands.literal("level")
                        .then(net.minecraft.commands.Commands.argument("player", EntityArgument.player())
                            .then(net.minecraft.commands.Commands.argument("level", IntegerArgumentType.integer(1, PlayerClassData.MAX_LEVEL))
                                .executes(ctx -> {
                                    ClassLogic.setLevel(EntityArgument.getPlayer(ctx, "player"), IntegerArgumentType.getInteger(ctx, "level"));
                                    return 1;
                                }))))
                    .then(net.minecraft.commands.Commands.literal("xp")
                        .then(net.minecraft.commands.Commands.argument("player", EntityArgument.player())
                            .then(net.minecraft.commands.Commands.argument("amount", DoubleArgumentType.doubleArg(0))
                                .executes(ctx -> {
                                    // An amount of 0 is accepted by the argument but ignored by
                                    // addXp.
                                    ClassLogic.addXp(EntityArgument.getPlayer(ctx, "player"), DoubleArgumentType.getDouble(ctx, "amount"));
                                    return 1;
                                }))))
                    .then(net.minecraft.commands.Commands.literal("points")
                        .then(net.minecraft.commands.Commands.argument("player", EntityArgument.player())
                            .then(net.minecraft.commands.Commands.argument("amount", IntegerArgumentType.integer(-100, 100))
                                .executes(ctx -> {
                                    var sp = EntityArgument.getPlayer(ctx, "player");
                                    // Each call adjusts bonus points by between -100 and 100. No
                                    // recompute runs, since points only matter when state checks a
                                    // node.
                                    ClassLogic.data(sp).bonusPoints += IntegerArgumentType.getInteger(ctx, "amount");
                                    // The sync lets the client show the new point count.
                                    ClassLogic.sync(sp);
                                    return 1;
                                }))))
                    .then(net.minecraft.commands.Commands.literal("reset")
                        .then(net.minecraft.commands.Commands.argument("player", EntityArgument.player())
                            .executes(ctx -> {
                                // keepKits is false, so the target can claim kits and node items
                                // again.
                                ClassLogic.reset(EntityArgument.getPlayer(ctx, "player"), false);
                                return 1;
                            })))));
    }
}
