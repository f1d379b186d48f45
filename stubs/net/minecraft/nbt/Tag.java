// Stand-in for Minecraft's NBT Tag (not served here).
package net.minecraft.nbt;

public interface Tag {
    byte TAG_STRING = 8;

    /** The NBT type id: 3 int, 8 string, 9 list, 10 compound. */
    byte getId();
}
