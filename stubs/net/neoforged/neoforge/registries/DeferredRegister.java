// Stand-in for NeoForge's DeferredRegister (not served here): entries are built when the host
// posts the register step on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final String namespace;
    private final Map<String, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private final Map<String, T> values = new LinkedHashMap<>();

    private DeferredRegister(String namespace) {
        this.namespace = namespace;
    }

    public static DeferredRegister<Item> createItems(String namespace) {
        return new DeferredRegister<>(namespace);
    }

    /**
     * The registry key is ignored here, unlike NeoForge, which registers entries into that
     * registry.
     */
    public static <T> DeferredRegister<T> create(ResourceLocation registry, String namespace) {
        return new DeferredRegister<>(namespace);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> Supplier<I> register(String name, Supplier<? extends I> factory) {
        // A repeated name replaces the earlier factory, where NeoForge's throws.
        entries.put(name, factory);
        return () -> (I) Objects.requireNonNull(values.get(name), () -> namespace + ":" + name + " is not registered yet");
    }

    public void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, event -> entries.forEach((name, factory) -> {
            T value = factory.get();
            values.put(name, value);
            event.getRegistered().put(ResourceLocation.fromNamespaceAndPath(namespace, name), value);
        }));
    }
}
