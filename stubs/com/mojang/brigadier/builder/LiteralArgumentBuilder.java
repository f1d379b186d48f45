// Stand-in for brigadier's LiteralArgumentBuilder (not served here): a fixed word.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    public Object parse(String word) {
        // A mismatch gives null here; brigadier's literal node throws instead.
        return literal.equals(word) ? word : null;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }
}
