// Stand-in for Brigadier's LongArgumentType: a long with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    private final long min;

    private LongArgumentType(long min) { this.min = min; }

    public static LongArgumentType longArg(long min) { return new LongArgumentType(min); }

    public static long getLong(CommandContext<?> context, String name) { return context.getArgument(name, Long.class); }

    @Override public Long parse(String token) throws CommandSyntaxException {
        long v;
        // Long.parseLong takes a leading '+', which Brigadier's reader (digits, '.', '-' only)
        // rejects.
        try { v = Long.parseLong(token); } catch (NumberFormatException e) { throw new CommandSyntaxException(new LiteralMessage("Invalid long '" + token + "'")); }
        if (v < min) throw new CommandSyntaxException(new LiteralMessage("Long must not be less than " + min + ", found " + v));
        return v;
    }
}
