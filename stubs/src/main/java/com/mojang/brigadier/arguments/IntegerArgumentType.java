// Stand-in for Mojang's brigadier (not available here): an integer argument within a range.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }



    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads up to the next space, so "5x" is reported as an invalid integer; brigadier reads
        // only the number characters and stops at the x.
        String text = reader.readWord();
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected integer", reader.getString(), start);
        }
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid integer '" + text + "'", reader.getString(), start);
        }
        if (value < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + value,
                    reader.getString(), start);
        }
        if (value > maximum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Integer must not be more than " + maximum + ", found " + value,
                    reader.getString(), start);
        }
        return value;
    }

    @Override
    public String toString() {
        // Always prints both bounds; brigadier prints integer() or integer(min) when the bounds
        // are at the int limits.
        return "integer(" + minimum + ", " + maximum + ")";
    }
}
