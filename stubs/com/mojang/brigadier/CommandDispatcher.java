/*
 * Host stand-in for Brigadier's CommandDispatcher: registers literal trees and parses a typed line
 * word by word for a source, preferring literals to arguments, skipping nodes whose requirement the
 * source fails, and running the last node's command.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
	private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

	public CommandNode<S> getRoot() { return root; }

	public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
		CommandNode<S> node = command.build();
		root.addChild(node);
		// Returns the tree's node, which is the older one when the name already existed; Brigadier
		// returns the newly built node.
		return root.getChild(node.getName());
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		CommandNode<S> node = root;
		Map<String, Object> args = new HashMap<>();
		// Each node takes one space-split word, though Brigadier arguments such as greedy strings
		// can read past spaces.
		String[] words = input.strip().split(" +");
		for (String word : words) {
			CommandNode<S> next = node.getChild(word);
			if (next != null && (next.getType() != null || !next.canUse(source))) next = null;
			CommandSyntaxException failed = null;
			if (next == null) {
				for (CommandNode<S> c : node.getChildren()) {
					if (c.getType() == null || !c.canUse(source)) continue;
					try {
						args.put(c.getName(), c.getType().parse(word));
						next = c;
						break;
					} catch (CommandSyntaxException e) {
						failed = e;
					}
				}
			}
			if (next == null) {
				if (failed != null) throw failed;
				throw new CommandSyntaxException(node == root
						? "Unknown or incomplete command, see below for error: " + input
						: "Incorrect argument for command: " + input);
			}
			node = next;
		}
		if (node.getCommand() == null)
			throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
		return node.getCommand().run(new CommandContext<>(source, args));
	}
}
