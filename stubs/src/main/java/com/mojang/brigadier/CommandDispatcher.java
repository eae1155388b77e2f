// Stand-in for Mojang's brigadier (not available here): holds the command tree and runs command lines against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the command to the root; a command of the same name gets the new one's children merged in. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        CommandNode<S> registered = root.getChild(node.getName());
        return registered instanceof LiteralCommandNode<S> literal ? literal : node;
    }

    /**
     * Runs one command line (words separated by single spaces, no leading slash) as the given source
     * and returns the command's result. Nodes the source fails {@code requires} on are not seen.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> last = parseChildren(root, new StringReader(input), source, arguments);
        return last.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Matches the word at the cursor against the node's children: a literal first, else each argument in turn. */
    private CommandNode<S> parseChildren(CommandNode<S> node, StringReader reader, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readWord();
        reader.setCursor(start);
        if (word.isEmpty()) {
            throw new CommandSyntaxException(UNKNOWN, reader.getString(), start);
        }
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            reader.setCursor(start + word.length());
            return afterNode(literal, reader, source, arguments);
        }
        CommandSyntaxException furthest = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> tried = new LinkedHashMap<>(arguments);
            try {
                Object value = argument.getType().parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
                tried.put(argument.getName(), value);
                CommandNode<S> last = afterNode(argument, reader, source, tried);
                arguments.putAll(tried);
                return last;
            } catch (CommandSyntaxException e) {
                if (furthest == null || e.getCursor() > furthest.getCursor()) {
                    furthest = e;
                }
            }
        }
        if (furthest != null) {
            throw furthest;
        }
        throw new CommandSyntaxException(UNKNOWN, reader.getString(), start);
    }

    /** The node has been read; either the line ends there (the node must run something) or a space and more follow. */
    private CommandNode<S> afterNode(CommandNode<S> node, StringReader reader, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw new CommandSyntaxException(UNKNOWN, reader.getString(), reader.getCursor());
            }
            return node;
        }
        reader.skip();
        return parseChildren(node, reader, source, arguments);
    }
}
