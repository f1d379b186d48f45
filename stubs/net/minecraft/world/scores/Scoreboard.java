// Stand-in for Minecraft's Scoreboard (not served here): objectives and each holder's scores.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<String, Map<Objective, Integer>> scores = new HashMap<>();

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    /**
     * Ignores every argument but the name and silently replaces an objective of the same name,
     * where Minecraft's Scoreboard throws.
     */
    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
                                  ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, Object numberFormat) {
        Objective objective = new Objective(name);
        objectives.put(name, objective);
        return objective;
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        Map<Objective, Integer> row = listPlayerScores(holder);
        row.putIfAbsent(objective, 0);
        return new ScoreAccess() {
            public int get() {
                return row.get(objective);
            }

            public void set(int value) {
                row.put(objective, value);
            }
        };
    }

    /** The holder's scores by objective (the live map); an execute condition needs a score set. */
    public Map<Objective, Integer> listPlayerScores(ScoreHolder holder) {
        return scores.computeIfAbsent(holder.getScoreboardName(), k -> new LinkedHashMap<>());
    }
}
