// Stand-in for Minecraft's GuiGraphics (not served here): draws into an AWT image instead of
// the game's renderer.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final Graphics2D graphics;

    public GuiGraphics(BufferedImage image) {
        graphics = image.createGraphics();
    }

    /** Fills the rectangle with an ARGB colour, blended over what is there. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        graphics.setFont(font.awtFont);
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + font.lineHeight - 2);
    }

    /** A colour in the text's style wins over the given one. */
    public void drawString(Font font, Component text, int x, int y, int color) {
        Integer styled = text.getStyle().color();
        drawString(font, text.getString(), x, y, styled != null ? 0xFF000000 | styled : color);
    }
}
