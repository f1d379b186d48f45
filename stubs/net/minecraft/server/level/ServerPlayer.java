// Stand-in for Minecraft's ServerPlayer (not served here): a player on the server with an
// operator permission level.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final int permissionLevel;

    public ServerPlayer(ServerLevel level, UUID uuid, String name, int permissionLevel) {
        super(level, uuid, name);
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getServer(), this, permissionLevel, false);
    }
}
