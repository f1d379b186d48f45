// Stand-in for NeoForge's IPayloadContext (not served here): the player a payload came from or
// went to. Work runs at once, on the one thread the dev host has.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    default void enqueueWork(Runnable work) {
        work.run();
    }
}
