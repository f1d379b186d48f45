// Stand-in for Minecraft's LayeredDraw (not served here): a HUD layer.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    public interface Layer {
        void render(GuiGraphics gui, DeltaTracker deltaTracker);
    }
}
