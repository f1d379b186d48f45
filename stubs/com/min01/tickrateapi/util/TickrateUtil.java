// Stand-in for the TickrateAPI mod's TickrateUtil (not served here): each entity's tickrate timer.
package com.min01.tickrateapi.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

public class TickrateUtil {
    private static final int NORMAL_TICKRATE = 20;
    private static final Map<UUID, Integer> TIMERS = new ConcurrentHashMap<>();

    public static void setTickrate(Entity entity, int tickrate) {
        TIMERS.put(entity.getUUID(), tickrate);
    }

    public static void resetTickrate(Entity entity) {
        TIMERS.put(entity.getUUID(), NORMAL_TICKRATE);
    }

    public static void removeTimer(UUID uuid) {
        TIMERS.remove(uuid);
    }

    /** The rate the entity ticks at; the dev host's status shows it. */
    public static int getTickrate(Entity entity) {
        return TIMERS.getOrDefault(entity.getUUID(), NORMAL_TICKRATE);
    }
}
