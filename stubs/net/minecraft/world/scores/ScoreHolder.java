// Stand-in for Minecraft's ScoreHolder (not served here): whatever scores are kept for, by name.
package net.minecraft.world.scores;

public interface ScoreHolder {
    String getScoreboardName();
}
