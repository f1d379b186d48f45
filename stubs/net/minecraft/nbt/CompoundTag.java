// Stand-in for Minecraft's CompoundTag (not served here): named tags; a missing or mistyped
// entry reads back as an empty or zero value.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return 10;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    public int getInt(String key) {
        return tags.get(key) instanceof IntTag t ? t.value() : 0;
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag t && (t.isEmpty() || t.getElementType() == elementType) ? t : new ListTag();
    }
}
