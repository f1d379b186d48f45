// Stand-in for NeoForge's RegisterKeyMappingsEvent (not served here).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }

    /**
     * NeoForge's event has no such getter.
     */
    public List<KeyMapping> getMappings() {
        return mappings;
    }
}
