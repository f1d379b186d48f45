package com.example.sharks_in_deep_water;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-clicking with the grimoire queues a Soul Form transformation, as /superpower transform
 * does.
 */
public class GrimoireHandler {
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Server side only; without the power nothing happens.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!event.getItemStack().is(SharksInDeepWaterMod.GRIMOIRE.get())) return;
        if (SharksInDeepWaterMod.hasPower(player)) {
            TransformationHandler.pendingTransform.put(player.getUUID(), true);
        }
    }
}
