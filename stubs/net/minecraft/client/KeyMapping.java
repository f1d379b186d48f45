// Stand-in for Minecraft's KeyMapping (not served here): a key's down state and its clicks.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return down;
    }

    /** A press counts one click. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Letter keys only: their GLFW codes are the capital letters' character codes. */
    public Component getTranslatedKeyMessage() {
        return Component.literal(String.valueOf((char) key));
    }
}
