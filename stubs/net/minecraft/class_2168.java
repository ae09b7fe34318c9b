/*
 * Host stand-in for Minecraft's ServerCommandSource (intermediary class_2168): who runs a command,
 * with what permission level, and where feedback and errors go.
 */
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
	private final MinecraftServer server;
	private final class_3222 player;
	private final int level;
	private final Consumer<class_2561> output;

	public class_2168(MinecraftServer server, class_3222 player, int level, Consumer<class_2561> output) {
		this.server = server;
		this.player = player;
		this.level = level;
		this.output = output;
	}

	public class_3222 method_44023() { return player; }

	public MinecraftServer method_9211() { return server; }

	public boolean method_9259(int l) { return level >= l; }

	public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { output.accept(feedback.get()); }

	public void method_9213(class_2561 error) {
		output.accept(class_2561.method_43473().method_10852(error).method_27692(class_124.field_1061));
	}
}
