// Stand-in for Minecraft's HolderLookup (not served here): the registry access handed to saves.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
