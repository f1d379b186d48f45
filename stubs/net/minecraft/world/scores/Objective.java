// Stand-in for Minecraft's scoreboard Objective (not served here).
package net.minecraft.world.scores;

public class Objective {
    private final String name;

    public Objective(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
