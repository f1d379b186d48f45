// Stand-in for NeoForge's PacketDistributor (not served here). Only the dev host's own player
// has a client; payloads to other players are encoded and dropped.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        PayloadRegistrar.send(payload, client != null && client.getUUID().equals(player.getUUID()) ? client : null);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        PayloadRegistrar.send(payload, ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(client.getUUID()));
    }
}
