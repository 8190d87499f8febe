// Stand-in for Brigadier's DoubleArgumentType: a number with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;

    private DoubleArgumentType(double min) { this.min = min; }

    public static DoubleArgumentType doubleArg(double min) { return new DoubleArgumentType(min); }

    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    @Override public Double parse(String token) throws CommandSyntaxException {
        double v;
        // Accepts forms like 1e3 or Infinity, which Brigadier's reader rejects because it takes
        // only digits, '.' and '-'.
        try { v = Double.parseDouble(token); } catch (NumberFormatException e) { throw new CommandSyntaxException(new LiteralMessage("Invalid double '" + token + "'")); }
        if (v < min) throw new CommandSyntaxException(new LiteralMessage("Double must not be less than " + min + ", found " + v));
        return v;
    }
}
