// Stand-in for Minecraft's ListTag (not served here).
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte getId() {
        return 9;
    }

    public int getElementType() {
        return isEmpty() ? 0 : get(0).getId();
    }

    /**
     * Negative index throws here; Minecraft's returns empty.
     */
    public String getString(int index) {
        return index < size() && get(index) instanceof StringTag s ? s.value() : "";
    }
}
