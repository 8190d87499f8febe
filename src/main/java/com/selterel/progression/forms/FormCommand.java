/*
 * Registers the tcform command, which needs permission level 2. It can morph the caller into any
 * registered, available form, end the morph, or report the current morph and its source. That
 * report also includes the transformation kind, the held element and the options ElementForms
 * computes.
 */
package com.selterel.progression.forms;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.morph.Forms;
import com.selterel.morph.MorphLogic;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** {@code /tcform <id>} - apply a form immediately,
 *  {@code /tcform off} - return to your normal body,
 *  {@code /tcform why} - show the current form, transformation and options. */
public final class FormCommand {
    private FormCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("tcform").requires(s -> s.hasPermission(2))
                .then(Commands.literal("off").executes(c -> {
                    // Ends the caller's current morph, whatever applied it.
                    MorphLogic.unmorph(c.getSource().getPlayerOrException(), true);
                    return 1;
                }))
                .then(Commands.literal("why").executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    PlayerClassData data = ClassLogic.data(p);
                    String k = ElementForms.kind(p);
                    // Options are computed only when a transformation is detected; otherwise the
                    // report prints an empty list.
                    c.getSource().sendSuccess(() -> Component.literal(
                            "Form now: '" + data.morph + "' from '" + data.morphSource
                            + "'. Transformation seen: '" + k + "'"
                            + ", element held: '" + ElementHold.element(p) + "'"
                            + ", options: "
                            + (k.isEmpty() ? "[]" : ElementForms.options(p, data, k))), false);
                    return 1;
                }))
                .then(Commands.argument("form", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(Forms.ALL.keySet(), b))
                        .executes(c -> {
                            ServerPlayer p = c.getSource().getPlayerOrException();
                            String id = StringArgumentType.getString(c, "form");
                            Forms.Form f = Forms.get(id);
                            // An unknown form, or one whose entity is not available, is rejected
                            // with result 0.
                            if (f == null || !f.available()) {
                                c.getSource().sendFailure(Component.literal("No usable form '" + id + "'."));
                                return 0;
                            }
                            // The command: source keeps the hand-swap cycling in ElementForms from
                            // acting on this morph, since it needs an effect: source.
                            MorphLogic.morph(p, id, "command:" + id);
                            return 1;
                        })));
    }
}
