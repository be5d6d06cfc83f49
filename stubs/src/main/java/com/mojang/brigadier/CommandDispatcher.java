// Stand-in for Brigadier's class: parses, runs and completes lines over the registered trees.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The command trees of one side. A line is read node by node, one space between nodes; where the
 * next word is the name of a literal child only that child is tried, else the argument children
 * in the order added, and the first that reads the rest of the line wins.
 */
public class CommandDispatcher<S> {

    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** Adds a tree; the game returns its built node, which no caller uses. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs {@code input} (without the slash): the command of the node the line ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> values = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), values);
        return command.run(new CommandContext<>(source, values));
    }

    /** Stand-in form (the game takes a parse result): what may replace the last, unfinished word of {@code input}. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        List<CompletableFuture<Suggestions>> found = new ArrayList<>();
        suggest(root, new StringReader(input), new HashMap<>(), source, found);
        return CompletableFuture.allOf(found.toArray(CompletableFuture[]::new))
                .thenApply(v -> Suggestions.merge(input, found.stream().map(CompletableFuture::join).toList()));
    }

    /** Reads the children of {@code node}, the reader standing right after it; gives the command the line ends on. */
    private Command<S> parse(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> values) throws CommandSyntaxException {
        if (node != root && reader.canRead()) {
            if (reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor());
            }
            reader.skip();
        }
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
            }
            return node.getCommand();
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", reader.getString(), start);
        for (ArgumentBuilder<S, ?> child : relevant(node, reader)) {
            Map<String, Object> attempt = new HashMap<>(values);
            try {
                child.parse(reader, attempt);
                Command<S> command = parse(child, reader, attempt);
                values.putAll(attempt);
                return command;
            } catch (CommandSyntaxException e) {
                failure = e;
                reader.setCursor(start);
            }
        }
        throw failure;
    }

    private void suggest(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> values, S source, List<CompletableFuture<Suggestions>> out) {
        if (node != root) {
            if (!reader.canRead() || reader.peek() != ' ') {
                return;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        List<ArgumentBuilder<S, ?>> relevant = relevant(node, reader);
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            reader.setCursor(start);
            Map<String, Object> attempt = new HashMap<>(values);
            boolean read;
            try {
                child.parse(reader, attempt);
                read = true;
            } catch (CommandSyntaxException e) {
                read = false;
            }
            if (!read || !reader.canRead()) {
                out.add(child.listSuggestions(new CommandContext<>(source, attempt), new SuggestionsBuilder(reader.getString(), start)));
            } else if (relevant.contains(child)) {
                suggest(child, reader, attempt, source, out);
            }
        }
    }

    /** The literal child named by the next word, or else the argument children. */
    private List<ArgumentBuilder<S, ?>> relevant(ArgumentBuilder<S, ?> node, StringReader reader) {
        String rest = reader.getRemaining();
        String word = rest.contains(" ") ? rest.substring(0, rest.indexOf(' ')) : rest;
        List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().equals(word)) {
                    return List.of(child);
                }
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
