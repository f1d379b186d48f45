/*
 * Awards souls for kills. When a living entity dies and its damage source's entity is a server
 * player with the power, that player's score on the "souls" objective rises by one. Nothing
 * happens if that objective does not exist.
 */
package com.example.sharks_in_deep_water;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * A Soul Phantom gains a soul for each kill, up to MAX_SOULS.
 */
public class KillTracker {
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        if (!SharksInDeepWaterMod.hasPower(killer)) return;
        Scoreboard sboard = killer.getScoreboard();
        Objective obj = sboard.getObjective("souls");
        if (obj == null) return;
        ScoreAccess souls = sboard.getOrCreatePlayerScore(killer, obj);
        // The cap is checked before adding. A count already at or above MAX_SOULS stays as it is,
        // so 199 becomes 200 and 200 stays 200.
        if (souls.get() < SharksInDeepWaterMod.MAX_SOULS) {
            souls.set(souls.get() + 1);
        }
    }
}
