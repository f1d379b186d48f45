package com.example.sharks_in_deep_water;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

/**
 * Soul Form takes no fall damage, so the double jump (ClientJumpHandler) is safe.
 */
public class DoubleJumpHandler {
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (event.getEntity().getTags().contains("soul_phantom_transformed")) {
            event.setCanceled(true);
        }
    }
}
