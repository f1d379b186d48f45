// Stand-in for brigadier's CommandDispatcher (not served here): parses a line word by word down
// the registered trees, skipping nodes whose requirement the source fails.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike brigadier, which reads quoted strings and weighs every fitting branch, this stub splits
 * the line on spaces and commits to the first child, in registration order, whose requirement
 * holds and which accepts the word.
 */
public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public boolean hasCommand(String name) {
        return roots.stream().anyMatch(root -> name.equals(root.parse(name)));
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<? extends ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.trim().split(" +")) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) continue;
                try {
                    Object value = child.parse(word);
                    if (value == null) continue;
                    if (child instanceof RequiredArgumentBuilder<?, ?> argument) arguments.put(argument.getName(), value);
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) throw error != null ? error : unknown(input);
            node = next;
            children = node.getArguments();
        }
        if (node == null || node.getCommand() == null) throw unknown(input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private static CommandSyntaxException unknown(String input) {
        return new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
