// Stand-in for Brigadier's CommandDispatcher: holds command trees and runs space-separated input against them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    /**
     * Merges into and returns the existing same-named builder, whereas Brigadier's register builds
     * and returns a LiteralCommandNode.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        for (LiteralArgumentBuilder<S> l : roots)
            if (l.getLiteral().equals(command.getLiteral())) {
                command.getArguments().forEach(l::then);
                if (command.getCommand() != null) l.executes(command.getCommand());
                return l;
            }
        roots.add(command);
        return command;
    }

    // Literals are matched before arguments; a parse error of the last tried argument is reported if nothing matches.
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        List<? extends ArgumentBuilder<S, ?>> level = roots;
        ArgumentBuilder<S, ?> node = null;
        // Input is split on spaces only, so quoted and greedy arguments are not supported, unlike
        // Brigadier's StringReader-based parsing.
        for (String token : input.trim().split(" +")) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            for (int pass = 0; pass < 2 && next == null; pass++)
                for (ArgumentBuilder<S, ?> c : level) {
                    if ((c instanceof LiteralArgumentBuilder) != (pass == 0) || !c.getRequirement().test(source)) continue;
                    if (c instanceof LiteralArgumentBuilder<?> l) {
                        if (l.getLiteral().equals(token)) { next = c; break; }
                    } else if (c instanceof RequiredArgumentBuilder<?, ?> r) {
                        try { args.put(r.getName(), r.getType().parse(token)); next = c; break; }
                        catch (CommandSyntaxException e) { error = e; }
                    }
                }
            if (next == null) throw error != null ? error : new CommandSyntaxException(new LiteralMessage("Unknown or incomplete command: " + input));
            node = next;
            level = next.getArguments();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException(new LiteralMessage("Unknown or incomplete command: " + input));
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
