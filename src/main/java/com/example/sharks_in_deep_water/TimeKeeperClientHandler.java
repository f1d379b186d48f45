/*
 * Turns client input into ability requests. Each client tick advances a local tick counter and
 * drains the queued presses of the three keys. A payload is sent only while NetworkHandler's
 * synced flag says the player is a Time Keeper. Time Bubble and Personal Time presses are also
 * gated by a per-player ready tick, which the cooldown getters turn into milliseconds. The scroll
 * handler sends power up or power down requests.
 */
package com.example.sharks_in_deep_water;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Time Keeper on the client: the three ability keys and the mouse wheel send
 * AbilityTriggerPayloads to the server. Client cooldowns mirror the server's and feed the HUD.
 */
public class TimeKeeperClientHandler {
    private static final String CATEGORY = "key.categories.sharks_in_deep_water";

    /**
     * Default bindings are Z, X and C under the mod's own category. getKeyName returns the label
     * of whatever binding is currently set.
     */
    public static final KeyMapping ability1Key =
            new KeyMapping("key.sharks_in_deep_water.time_bubble", GLFW.GLFW_KEY_Z, CATEGORY);
    public static final KeyMapping ability2Key =
            new KeyMapping("key.sharks_in_deep_water.time_beam", GLFW.GLFW_KEY_X, CATEGORY);
    public static final KeyMapping ability3Key =
            new KeyMapping("key.sharks_in_deep_water.personal_time", GLFW.GLFW_KEY_C, CATEGORY);

    // Client ticks, as the server counts its cooldowns in ticks.
    private static final long TIME_BUBBLE_COOLDOWN_TICKS   = 400;   // 20s
    /**
     * Time Beam has no client cooldown, so its key sends a request on every press.
     */
    private static final long PERSONAL_TIME_COOLDOWN_TICKS = 700;   // 35s
    private static final long MS_PER_TICK = 50;

    /**
     * Holds, per player UUID, the clientTick at which the ability is ready again. A missing entry
     * means it is ready now.
     */
    private static final Map<UUID, Long> timeBubbleReadyTick   = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> personalTimeReadyTick = new ConcurrentHashMap<>();

    /**
     * Advances on every client tick, including ticks with no player, because the increment comes
     * before the null check.
     */
    private static long clientTick = 0;

    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ability1Key);
        event.register(ability2Key);
        event.register(ability3Key);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        clientTick++;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        UUID pid = mc.player.getUUID();
        // Read once per tick, so every press drained below sees the same value.
        boolean timeKeeper = NetworkHandler.hasTKClient();

        // The loops empty each key's click queue even when a press is refused. Refused presses are
        // dropped, not sent on a later tick.
        while (ability1Key.consumeClick()) {
            // isTimeBubbleReady looks up the same player's entry. Once a press sets the ready
            // tick, a second press drained in the same tick is refused.
            if (timeKeeper && isTimeBubbleReady()) {
                send(NetworkHandler.AbilityTriggerPayload.ABILITY_BUBBLE);
                // The cooldown starts when the request is sent, not when the server confirms it.
                // Sent at clientTick 1000, the bubble is ready again at 1400, 20 s later.
                timeBubbleReadyTick.put(pid, clientTick + TIME_BUBBLE_COOLDOWN_TICKS);
            }
        }
        while (ability2Key.consumeClick()) {
            if (timeKeeper) send(NetworkHandler.AbilityTriggerPayload.ABILITY_BEAM);
        }
        while (ability3Key.consumeClick()) {
            if (timeKeeper && isPersonalTimeReady()) {
                send(NetworkHandler.AbilityTriggerPayload.ABILITY_PERSONAL_TIME);
                personalTimeReadyTick.put(pid, clientTick + PERSONAL_TIME_COOLDOWN_TICKS);
            }
        }
    }

    /** Scrolling up or down changes the power; the scroll does not also move the hotbar. */
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        // A zero vertical delta does nothing and leaves the event uncancelled. Players who are not
        // Time Keepers also keep their normal scrolling.
        if (!NetworkHandler.hasTKClient() || event.getScrollDeltaY() == 0) return;
        send(event.getScrollDeltaY() > 0
                ? NetworkHandler.AbilityTriggerPayload.ABILITY_POWER_UP
                : NetworkHandler.AbilityTriggerPayload.ABILITY_POWER_DOWN);
        // Cancelling stops the same scroll from also moving the hotbar.
        event.setCanceled(true);
    }

    public static String getKeyName(KeyMapping key) {
        return key.getTranslatedKeyMessage().getString();
    }

    public static boolean isTimeBubbleReady() {
        return getTimeBubbleCooldownRemaining() == 0;
    }

    public static boolean isPersonalTimeReady() {
        return getPersonalTimeCooldownRemaining() == 0;
    }

    /** Milliseconds until Time Bubble is ready. */
    public static long getTimeBubbleCooldownRemaining() {
        return millisUntil(timeBubbleReadyTick);
    }

    /** Milliseconds until Personal Time is ready. */
    public static long getPersonalTimeCooldownRemaining() {
        return millisUntil(personalTimeReadyTick);
    }

    private static long millisUntil(Map<UUID, Long> readyTicks) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        Long ready = readyTicks.get(mc.player.getUUID());
        // Example: ready tick 1400 at clientTick 1390 gives 10 × 50 = 500 ms. Past the ready tick,
        // max clamps the result to 0, so the ready checks return true.
        return ready == null ? 0 : Math.max(0, ready - clientTick) * MS_PER_TICK;
    }

    private static void send(int ability) {
        PacketDistributor.sendToServer(new NetworkHandler.AbilityTriggerPayload(ability));
    }
}
