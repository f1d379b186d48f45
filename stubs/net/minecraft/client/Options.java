// Stand-in for Minecraft's Options (not served here): the jump key.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyJump = new KeyMapping("key.jump", ' ', "key.categories.movement");
}
