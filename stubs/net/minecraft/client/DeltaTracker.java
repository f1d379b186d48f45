// Stand-in for Minecraft's DeltaTracker (not served here): frame timing, which the mod's HUD
// does not read.
package net.minecraft.client;

public interface DeltaTracker {
}
