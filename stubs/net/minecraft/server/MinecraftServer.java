// Stand-in for Minecraft's server (not served here): one level, players, commands and a console
// that the dev host prints; the scoreboard, profile cache and saved data are the world's.
package net.minecraft.server;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer {
    private final ServerScoreboard scoreboard;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final GameProfileCache profileCache;
    private final Consumer<String> console;
    private final ServerLevel overworld;

    public MinecraftServer(ServerScoreboard scoreboard, GameProfileCache profileCache, Map<String, CompoundTag> savedData,
                           Consumer<String> console) {
        this.scoreboard = scoreboard;
        this.profileCache = profileCache;
        this.console = console;
        this.overworld = new ServerLevel(this, new DimensionDataStorage(savedData));
    }

    public ServerScoreboard getScoreboard() {
        return scoreboard;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * Only one level here; a Minecraft server also holds the Nether and the End.
     */
    public List<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, false);
    }

    /**
     * Not a Minecraft method: each line goes to the console consumer passed in.
     */
    public void print(String line) {
        console.accept(line);
    }
}
