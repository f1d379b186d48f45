package com.example.sharks_in_deep_water;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client side: in Soul Form, a new press of jump in the air jumps once more.
 */
public class ClientJumpHandler {
    private static final Set<UUID> groundedLastTick = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> doubleJumpUsed = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return;
        UUID pid = player.getUUID();
        // A click is a new press of the jump key since the last tick.
        boolean jumpPressed = false;
        while (mc.options.keyJump.consumeClick()) jumpPressed = true;

        // Landing makes the double jump available again. The press that leaves the ground comes
        // on the tick after one on the ground: that is the normal jump.
        if (player.onGround()) {
            doubleJumpUsed.remove(pid);
        } else if (jumpPressed && !groundedLastTick.contains(pid)
                && !doubleJumpUsed.contains(pid) && NetworkHandler.hasTransformedClient()) {
            player.jumpFromGround();
            doubleJumpUsed.add(pid);
        }

        if (player.onGround()) groundedLastTick.add(pid);
        else groundedLastTick.remove(pid);
    }
}
