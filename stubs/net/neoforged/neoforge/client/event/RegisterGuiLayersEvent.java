// Stand-in for NeoForge's RegisterGuiLayersEvent (not served here).
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        layers.put(id, layer);
    }

    /**
     * NeoForge's event has no such getter; it exposes what registerAboveAll stored.
     */
    public Map<ResourceLocation, LayeredDraw.Layer> getLayers() {
        return layers;
    }
}
