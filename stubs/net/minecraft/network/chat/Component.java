// Stand-in for Minecraft's chat Component (not served here): plain text with a style.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public class Component {
    private final String text;
    private Style style = Style.EMPTY;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    public String getString() {
        return text;
    }
}
