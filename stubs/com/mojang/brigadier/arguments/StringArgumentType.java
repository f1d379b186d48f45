// Stand-in for brigadier's StringArgumentType (not served here): one word.
package com.mojang.brigadier.arguments;

public class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    @Override
    public String parse(String word) {
        return word;
    }
}
