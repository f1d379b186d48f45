// Stand-in for Minecraft's Commands (not served here). The mod's commands go to the dispatcher.
// Of the vanilla commands the mod sends, only those whose results it reads back run: scoreboard,
// tag, data get ... Health, and execute's as / if score / store result score / run. Action-bar
// titles are printed; every other line is recorded on the console, not run.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Commands {
    private static final Pattern TEXT_PART = Pattern.compile("\"text\":\"([^\"]*)\"|\"objective\":\"([^\"]*)\"");

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs one command line (the slash is optional) and returns its result. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        String[] w = line.split(" ");
        try {
            if (dispatcher.hasCommand(w[0])) return dispatcher.execute(line, source);
            // The vanilla commands the mod sends all need permission level 2.
            if (!source.hasPermission(2)) throw new CommandSyntaxException("Unknown or incomplete command: " + line);
            return switch (w[0]) {
                case "scoreboard" -> scoreboard(source, w);
                case "tag" -> tag(source, w);
                case "data" -> w[1].equals("get") && w[4].equals("Health") ? health(source, w) : record(source, line);
                case "execute" -> execute(source, w, line);
                case "title" -> w[2].equals("actionbar") ? actionBar(source, w[1], line) : record(source, line);
                default -> record(source, line);
            };
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    private static int record(CommandSourceStack source, String line) {
        source.getServer().print("[cmd] " + line);
        return 0;
    }

    /** scoreboard objectives add NAME CRITERION, and scoreboard players add|remove|set HOLDERS OBJECTIVE N. */
    private static int scoreboard(CommandSourceStack source, String[] w) {
        Scoreboard board = source.getServer().getScoreboard();
        if (w[1].equals("objectives")) {
            // Vanilla fails with an error when the objective already exists; this stub returns 0
            // without a message, and does the same below when the objective is missing.
            if (board.getObjective(w[3]) != null) return 0;
            board.addObjective(w[3], ObjectiveCriteria.DUMMY, Component.literal(w[3]), ObjectiveCriteria.RenderType.INTEGER, true, null);
            return 1;
        }
        Objective objective = board.getObjective(w[4]);
        if (objective == null) return 0;
        int value = Integer.parseInt(w[5]);
        List<ScoreHolder> holders = holders(source, w[3]);
        for (ScoreHolder holder : holders) {
            ScoreAccess score = board.getOrCreatePlayerScore(holder, objective);
            score.set(switch (w[2]) {
                case "add" -> score.get() + value;
                case "remove" -> score.get() - value;
                default -> value;
            });
        }
        return holders.size();
    }

    private static int tag(CommandSourceStack source, String[] w) {
        int changed = 0;
        for (Entity entity : targets(source, w[1])) {
            // Vanilla reports a failure when no tag changed; here the count is simply 0, with no
            // message.
            if (w[2].equals("add") ? entity.addTag(w[3]) : entity.removeTag(w[3])) changed++;
        }
        return changed;
    }

    /** data get entity TARGET Health SCALE: the health times the scale. */
    private static int health(CommandSourceStack source, String[] w) throws CommandSyntaxException {
        for (Entity entity : targets(source, w[3])) {
            if (entity instanceof LivingEntity living) return (int) (living.getHealth() * Double.parseDouble(w[5]));
        }
        throw new CommandSyntaxException("No living entity was found");
    }

    private int execute(CommandSourceStack source, String[] w, String line) {
        List<CommandSourceStack> contexts = List.of(source);
        String[] store = null;
        for (int i = 1; i < w.length && !contexts.isEmpty(); ) {
            if (w[i].equals("as")) {
                String selector = w[i + 1];
                contexts = contexts.stream().flatMap(c -> targets(c, selector).stream().map(c::withEntity)).toList();
                i += 2;
            } else if (w[i].equals("if") && w[i + 1].equals("score") && w[i + 4].equals("matches")) {
                String holder = w[i + 2], objective = w[i + 3], range = w[i + 5];
                contexts = contexts.stream().filter(c -> scoreMatches(c, holder, objective, range)).toList();
                i += 6;
            } else if (w[i].equals("store") && w[i + 1].equals("result") && w[i + 2].equals("score")) {
                store = new String[] {w[i + 3], w[i + 4]};
                i += 5;
            } else if (w[i].equals("run")) {
                String command = String.join(" ", Arrays.copyOfRange(w, i + 1, w.length));
                int total = 0;
                for (CommandSourceStack context : contexts) {
                    int result = performPrefixedCommand(context, command);
                    if (store != null) storeScore(context, store[0], store[1], result);
                    total += result;
                }
                return total;
            } else {
                return record(source, line);
            }
        }
        return contexts.size();
    }

    private static boolean scoreMatches(CommandSourceStack context, String holder, String objectiveName, String range) {
        Scoreboard board = context.getServer().getScoreboard();
        Objective objective = board.getObjective(objectiveName);
        List<ScoreHolder> holders = holders(context, holder);
        if (objective == null || holders.isEmpty()) return false;
        Integer score = board.listPlayerScores(holders.get(0)).get(objective);
        if (score == null) return false;
        int dots = range.indexOf("..");
        int min = dots < 0 ? Integer.parseInt(range) : dots == 0 ? Integer.MIN_VALUE : Integer.parseInt(range.substring(0, dots));
        int max = dots < 0 ? min : dots + 2 == range.length() ? Integer.MAX_VALUE : Integer.parseInt(range.substring(dots + 2));
        return score >= min && score <= max;
    }

    private static void storeScore(CommandSourceStack context, String holder, String objectiveName, int value) {
        Scoreboard board = context.getServer().getScoreboard();
        Objective objective = board.getObjective(objectiveName);
        if (objective == null) return;
        for (ScoreHolder scoreHolder : holders(context, holder)) board.getOrCreatePlayerScore(scoreHolder, objective).set(value);
    }

    /** Prints the text parts of the JSON title; a score part shows the target's own score. */
    private static int actionBar(CommandSourceStack source, String selector, String line) {
        Scoreboard board = source.getServer().getScoreboard();
        String json = line.substring(line.indexOf(" actionbar ") + 11);
        List<Entity> players = targets(source, selector);
        for (Entity player : players) {
            StringBuilder text = new StringBuilder();
            Matcher part = TEXT_PART.matcher(json);
            while (part.find()) {
                Objective objective = part.group(2) == null ? null : board.getObjective(part.group(2));
                // Vanilla resolves the score part's name field and shows nothing for a missing
                // score; this stub ignores the name, always shows the viewer's score and creates
                // an entry when none exists.
                text.append(part.group(1) != null ? part.group(1)
                        : objective == null ? "" : board.getOrCreatePlayerScore(player, objective).get());
            }
            source.getServer().print("[actionbar " + player.getName().getString() + "] " + text);
        }
        return players.size();
    }

    /** A selector's entities, or else the name itself as a score holder. */
    private static List<ScoreHolder> holders(CommandSourceStack source, String name) {
        return name.startsWith("@") ? new ArrayList<>(targets(source, name)) : List.of(() -> name);
    }

    /** @s, a player's name, or @e[...] filtered by tag= and uuid= (dying entities included). */
    private static List<Entity> targets(CommandSourceStack source, String selector) {
        if (selector.equals("@s")) return source.getEntity() == null ? List.of() : List.of(source.getEntity());
        if (!selector.startsWith("@e")) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(selector);
            return player == null ? List.of() : List.of(player);
        }
        // Filters other than tag= and uuid=, such as type=, limit= or distance=, match every
        // entity here, and a tag=! negation is read as a literal tag name, unlike vanilla.
        List<String> filters = selector.length() > 2 ? List.of(selector.substring(3, selector.length() - 1).split(",")) : List.of();
        return source.getServer().overworld().entities.stream()
                .filter(e -> filters.stream().allMatch(f -> f.startsWith("tag=") ? e.getTags().contains(f.substring(4))
                        : !f.startsWith("uuid=") || e.getUUID().toString().equals(f.substring(5))))
                .toList();
    }
}
