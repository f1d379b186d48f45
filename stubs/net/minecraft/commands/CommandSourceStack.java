// Stand-in for Minecraft's CommandSourceStack (not served here): who runs a command, with what
// permission, and whether its feedback is shown on the server console.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, entity, permissionLevel, true);
    }

    public CommandSourceStack withPermission(int permissionLevel) {
        return new CommandSourceStack(server, entity, permissionLevel, silent);
    }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(server, entity, permissionLevel, silent);
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored and the message goes only to the host's printout; vanilla sends
        // it to the source itself and, when logging is allowed, to operators.
        if (!silent) server.print(message.get().getString());
    }

    public void sendFailure(Component message) {
        if (!silent) server.print("[error] " + message.getString());
    }
}
