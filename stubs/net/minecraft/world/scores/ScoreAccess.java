// Stand-in for Minecraft's ScoreAccess (not served here): one holder's score on one objective.
package net.minecraft.world.scores;

public interface ScoreAccess {
    int get();

    void set(int value);
}
