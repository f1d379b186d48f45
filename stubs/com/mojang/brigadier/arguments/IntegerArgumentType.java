// Stand-in for brigadier's IntegerArgumentType (not served here): an integer within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        int value;
        try {
            value = Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected an integer, found '" + word + "'");
        }
        // Brigadier gives separate too-low and too-high errors; this stub gives one range message.
        if (value < min || value > max) {
            throw new CommandSyntaxException("Integer must be from " + min + " to " + max + ", found " + value);
        }
        return value;
    }
}
