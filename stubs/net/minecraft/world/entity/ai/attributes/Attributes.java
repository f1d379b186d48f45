// Stand-in for Minecraft's Attributes (not served here): the two the mod changes.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute MOVEMENT_SPEED = new Attribute("movement_speed", 0.1);
    public static final Attribute JUMP_STRENGTH = new Attribute("jump_strength", 0.42);
}
