/*
 * Host stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the command tree
 * the server sent (here the server's own dispatcher) and chat commands, which the server runs as
 * the connected player.
 */
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

public class class_634 {
	private final class_3222 serverPlayer;

	public class_634(class_3222 serverPlayer) {
		this.serverPlayer = serverPlayer;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public CommandDispatcher<class_2172> method_2886() {
		return (CommandDispatcher) serverPlayer.method_5682().dispatcher();
	}

	/** sendChatCommand: the command line without its slash. */
	public void method_45730(String command) {
		serverPlayer.method_5682().command(serverPlayer.commandSource(), command);
	}
}
