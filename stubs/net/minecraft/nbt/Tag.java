// Stand-in for Minecraft's NBT Tag (not served here).
package net.minecraft.nbt;

public interface Tag {
    /** The NBT type id: 3 int, 8 string, 9 list, 10 compound. */
    byte getId();
}
