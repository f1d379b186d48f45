// Stand-in for Minecraft's IntTag (not served here).
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    @Override
    public byte getId() {
        return 3;
    }
}
