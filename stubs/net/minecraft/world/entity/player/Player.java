// Stand-in for Minecraft's Player (not served here): scored under its name.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

/**
 * Takes a UUID and name, unlike Minecraft's GameProfile constructor.
 */
public class Player extends LivingEntity {
    public Player(Level level, UUID uuid, String name) {
        super(level, uuid, name, 0.6f, 1.8f);
    }

    @Override
    public String getScoreboardName() {
        return getName().getString();
    }

    public Scoreboard getScoreboard() {
        return level().getScoreboard();
    }
}
