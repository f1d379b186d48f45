/*
 * Base for the tests. Each test instance gets its own DevHost, and the helpers feed it input
 * lines, then read back entities, tags, scoreboard values and tickrates. run collects everything
 * the host prints for all lines, in order, so one assertion can cover a whole exchange.
 */
package com.example.sharks_in_deep_water;

import com.min01.tickrateapi.util.TickrateUtil;

import devhost.DevHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

/** Each test drives a fresh dev host (a new server with Dev logged in) as a user would. */
abstract class DevHostTest {
    final DevHost host = new DevHost();

    List<String> run(String... lines) {
        List<String> printed = new ArrayList<>();
        for (String line : lines) printed.addAll(host.run(line));
        return printed;
    }

    Entity entity(String name) {
        return host.entity(name);
    }

    Set<String> tags(String name) {
        return entity(name).getTags();
    }

    Integer score(String holder, String objective) {
        Scoreboard board = host.server.getScoreboard();
        Objective obj = board.getObjective(objective);
        // Returns null when the objective does not exist. The map lookup also gives null when the
        // holder has no score on that objective.
        return obj == null ? null : board.listPlayerScores(() -> holder).get(obj);
    }

    int tickrate(String name) {
        return TickrateUtil.getTickrate(entity(name));
    }
}
