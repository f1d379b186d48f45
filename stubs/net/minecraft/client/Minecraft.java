// Stand-in for Minecraft's client (not served here): the local player, font, window and keys.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public final Font font = new Font();
    public final Options options = new Options();
    private final Window window = new Window(480, 270);

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    /** The client runs with an integrated server, as in singleplayer. */
    public MinecraftServer getSingleplayerServer() {
        return ServerLifecycleHooks.getCurrentServer();
    }
}
