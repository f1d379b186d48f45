/*
 * Runs Soul Form on the server. Requests, such as the ones GrimoireHandler queues, sit in
 * pendingTransform. On each server tick the handler advances its own counter, then, for each
 * online player, starts a queued transformation and ends any whose end tick has come. Starting
 * adds the transformed tag and an end tick 600 ticks later; ending removes the tag and sets a
 * 1200-tick cooldown. The getters turn these ticks into seconds.
 */
package com.example.sharks_in_deep_water;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Soul Phantom's Soul Form: 600 ticks transformed (tag soul_phantom_transformed), then a
 * 1200-tick cooldown.
 */
public class TransformationHandler {
    private static final String TAG_SOUL_PHANTOM = "soul_phantom";
    private static final String TAG_TRANSFORMED = "soul_phantom_transformed";

    private static final long TRANSFORM_DURATION_TICKS = 600;   // 30s
    private static final long TRANSFORM_COOLDOWN_TICKS = 1200;  // 60s

    /**
     * Package-visible so GrimoireHandler can queue requests. The Boolean value is never read; only
     * the presence of the key counts.
     */
    static final Map<UUID, Boolean> pendingTransform = new ConcurrentHashMap<>();

    private static final Map<UUID, Long> transformedUntilTick = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> cooldownUntilTick = new ConcurrentHashMap<>();

    /**
     * Counts server ticks seen by this handler. Every end tick and cooldown tick is measured on
     * this scale.
     */
    private static long currentTick = 0;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        currentTick++;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            UUID pid = player.getUUID();
            // Each request runs at most once, like TimeKeeperHandler's pending actions.
            if (pendingTransform.remove(pid) != null) {
                startTransformation(player);
            }
            Long end = transformedUntilTick.get(pid);
            // Started on tick 1, the end tick is 601. The tag stays through tick 600 and is
            // removed during tick 601.
            if (end != null && end <= currentTick) {
                endTransformation(player);
            }
        }
    }

    private static void startTransformation(ServerPlayer player) {
        UUID pid = player.getUUID();
        // A request from a player without the Soul Phantom tag, or one already transformed, is
        // dropped. It was already removed from the queue, so it is not retried.
        if (!player.getTags().contains(TAG_SOUL_PHANTOM) || player.getTags().contains(TAG_TRANSFORMED)) return;
        // Any cooldown left blocks the start, and the request is discarded rather than held until
        // the cooldown ends.
        if (getCooldownRemaining(pid) > 0) return;
        player.addTag(TAG_TRANSFORMED);
        transformedUntilTick.put(pid, currentTick + TRANSFORM_DURATION_TICKS);
    }

    /**
     * Public, and it runs unconditionally: it sets a fresh 1200-tick cooldown even when no
     * transformation was running.
     */
    public static void endTransformation(ServerPlayer player) {
        UUID pid = player.getUUID();
        player.removeTag(TAG_TRANSFORMED);
        transformedUntilTick.remove(pid);
        cooldownUntilTick.put(pid, currentTick + TRANSFORM_COOLDOWN_TICKS);
    }

    /** Seconds of Soul Form left, 0 when not transformed. */
    public static double getActiveRemaining(UUID pid) {
        return secondsUntil(transformedUntilTick.get(pid));
    }

    /** Seconds until the next transformation is allowed, 0 when ready. */
    public static double getCooldownRemaining(UUID pid) {
        return secondsUntil(cooldownUntilTick.get(pid));
    }

    private static double secondsUntil(Long tick) {
        // Twenty ticks make a second, so 1200 ticks left gives 60.0. Ticks already passed clamp to
        // 0.
        return tick == null ? 0 : Math.max(0, tick - currentTick) / 20.0;
    }
}
