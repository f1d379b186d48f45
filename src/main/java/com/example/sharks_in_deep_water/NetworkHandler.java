/*
 * Defines the two custom packets between server and client, plus the client-side cache that holds
 * the latest power state. On the server, syncToClient builds a PowerSyncPayload from the player's
 * tags and their souls and freeze_pwr scores and sends it. The client handler stores the payload
 * under the local player's UUID, and the client getters read that entry. In the other direction,
 * an AbilityTriggerPayload carries one ability id, which the server handler turns into a pending
 * flag in one of TimeKeeperHandler's maps. The flag bits and ability ids must agree on both sides.
 */
package com.example.sharks_in_deep_water;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class NetworkHandler {

    /**
     * Each flag occupies a separate bit so they combine with OR. For example, a transformed Soul
     * Phantom sends 1 | 4 = 5, and each getter tests its own bit with AND.
     */
    public static final int FLAG_SOUL_PHANTOM  = 1;
    public static final int FLAG_TIME_KEEPER   = 2;
    public static final int FLAG_TRANSFORMED   = 4;
    public static final int FLAG_PERSONAL_TIME = 8;

    /**
     * Written only by the client handler and only under the local player's UUID, so entries
     * accumulate per logged-in UUID until clearCache runs.
     */
    private static final Map<UUID, PowerSyncPayload> clientCache = new HashMap<>();

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Both payload types are registered under the version string "1", which both ends must
        // agree on for these payloads.
        PayloadRegistrar registrar = event.registrar("1");

        // The client handler defers its work with enqueueWork so the cache is written on the
        // client main thread.
        registrar.playToClient(
                PowerSyncPayload.TYPE,
                PowerSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // A sync arriving before the local player exists is dropped rather than
                    // cached.
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) {
                        clientCache.put(mc.player.getUUID(), payload);
                    }
                })
        );
        // The server handler only records a pending request per player in TimeKeeperHandler's maps
        // and does no ability work itself; packets whose sender is not a ServerPlayer are ignored.
        registrar.playToServer(
                AbilityTriggerPayload.TYPE,
                AbilityTriggerPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    if (!(player instanceof ServerPlayer sp)) return;
                    UUID pid = sp.getUUID();

                    // The switch has no default branch, so an id outside 1 to 5 matches no case
                    // and is silently ignored.
                    switch (payload.ability()) {
                        case AbilityTriggerPayload.ABILITY_BUBBLE ->
                                TimeKeeperHandler.pendingTimeBubble.put(pid, true);
                        case AbilityTriggerPayload.ABILITY_BEAM ->
                                TimeKeeperHandler.pendingTimeBeam.put(pid, true);
                        case AbilityTriggerPayload.ABILITY_PERSONAL_TIME ->
                                TimeKeeperHandler.pendingPersonalTime.put(pid, true);
                        case AbilityTriggerPayload.ABILITY_POWER_UP ->
                                TimeKeeperHandler.pendingPowerUp.put(pid, true);
                        case AbilityTriggerPayload.ABILITY_POWER_DOWN ->
                                TimeKeeperHandler.pendingPowerDown.put(pid, true);
                    }
                })
        );
    }
    /**
     * Reads server state at call time: tags become flag bits, and a missing objective sends 0.
     * getOrCreatePlayerScore adds a score of 0 for the player if none existed, so syncing can also
     * create score entries.
     */
    public static void syncToClient(ServerPlayer player) {
        int flags = 0;
        if (player.getTags().contains("soul_phantom"))          flags |= FLAG_SOUL_PHANTOM;
        if (player.getTags().contains("time_keeper"))           flags |= FLAG_TIME_KEEPER;
        if (player.getTags().contains("soul_phantom_transformed")) flags |= FLAG_TRANSFORMED;
        if (player.getTags().contains("personal_time_active"))  flags |= FLAG_PERSONAL_TIME;
        int souls = 0;
        Scoreboard sboard = player.getScoreboard();
        Objective soulObj = sboard.getObjective("souls");
        if (soulObj != null) {
            souls = sboard.getOrCreatePlayerScore(player, soulObj).get();
        }
        int freezePwr = 0;
        Objective fpObj = sboard.getObjective("freeze_pwr");
        if (fpObj != null) {
            freezePwr = sboard.getOrCreatePlayerScore(player, fpObj).get();
        }

        PacketDistributor.sendToPlayer(player,
                new PowerSyncPayload(flags, souls, freezePwr));
    }
    /**
     * Does nothing when no server is running; otherwise it sends each online player their own
     * state only.
     */
    public static void syncToAllPlayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncToClient(player);
        }
    }
    /**
     * These client getters return false or 0 before the first sync arrives, or when there is no
     * local player.
     */
    public static boolean hasPowerClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        PowerSyncPayload cached = clientCache.get(mc.player.getUUID());
        return cached != null && (cached.flags() & FLAG_SOUL_PHANTOM) != 0;
    }
    public static boolean hasTKClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        PowerSyncPayload cached = clientCache.get(mc.player.getUUID());
        return cached != null && (cached.flags() & FLAG_TIME_KEEPER) != 0;
    }

    public static boolean hasTransformedClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        PowerSyncPayload cached = clientCache.get(mc.player.getUUID());
        return cached != null && (cached.flags() & FLAG_TRANSFORMED) != 0;
    }

    public static int getSoulsClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        PowerSyncPayload cached = clientCache.get(mc.player.getUUID());
        return cached != null ? cached.souls() : 0;
    }

    public static int getFreezePwrClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        PowerSyncPayload cached = clientCache.get(mc.player.getUUID());
        return cached != null ? cached.freezePwr() : 0;
    }

    /**
     * Emptying the cache makes every getter fall back to false or 0 until the next sync arrives.
     */
    public static void clearCache() {
        clientCache.clear();
    }

    public static int getFlags() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        PowerSyncPayload cached = clientCache.get(mc.player.getUUID());
        return cached != null ? cached.flags() : 0;
    }
    /**
     * The codec fixes the wire format as three ints in the order flags, souls, freezePwr, and
     * PowerSyncPayload::new reads them back in that same order.
     */
    public record PowerSyncPayload(int flags, int souls, int freezePwr)
            implements CustomPacketPayload {

        public static final ResourceLocation ID =
                ResourceLocation.parse("sharks_in_deep_water:power_sync");

        public static final CustomPacketPayload.Type<PowerSyncPayload> TYPE =
                new CustomPacketPayload.Type<>(ID);

        public static final StreamCodec<ByteBuf, PowerSyncPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.INT, PowerSyncPayload::flags,
                        ByteBufCodecs.INT, PowerSyncPayload::souls,
                        ByteBufCodecs.INT, PowerSyncPayload::freezePwr,
                        PowerSyncPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
    /**
     * Carries one ability id from the client; the constants below are the only values the server
     * switch acts on.
     */
    public record AbilityTriggerPayload(int ability) implements CustomPacketPayload {

        public static final ResourceLocation ID =
                ResourceLocation.parse("sharks_in_deep_water:ability_trigger");

        public static final CustomPacketPayload.Type<AbilityTriggerPayload> TYPE =
                new CustomPacketPayload.Type<>(ID);

        public static final StreamCodec<ByteBuf, AbilityTriggerPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.INT, AbilityTriggerPayload::ability,
                        AbilityTriggerPayload::new
                );

        // Ability constants
        public static final int ABILITY_BUBBLE        = 1;
        public static final int ABILITY_BEAM          = 2;
        public static final int ABILITY_PERSONAL_TIME = 3;
        public static final int ABILITY_POWER_UP      = 4;
        public static final int ABILITY_POWER_DOWN    = 5;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
