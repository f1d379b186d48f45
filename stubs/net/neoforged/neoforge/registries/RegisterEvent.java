// Stand-in for NeoForge's RegisterEvent (not served here): one register step for all
// registries, collecting what registers.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final Map<ResourceLocation, Object> registered = new LinkedHashMap<>();

    public Map<ResourceLocation, Object> getRegistered() {
        return registered;
    }
}
