// Stand-in for Minecraft's ServerLevel (not served here).
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, DimensionDataStorage dataStorage) {
        super(false, server.getScoreboard());
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public Entity getEntity(UUID uuid) {
        return entities.stream().filter(e -> e.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    /** Particles go to no one: the stand-in has no renderer. */
    public int sendParticles(DustParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        // Minecraft's ServerLevel returns how many players it sent the particles to.
        return 0;
    }
}
