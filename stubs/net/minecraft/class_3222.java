/*
 * Host stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): profile, op level,
 * disconnected flag, stats (play time) and the chat lines the player received. clientChannels holds
 * the payload ids the player's client can receive; a client without the mod has none.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
	private final MinecraftServer server;
	private final class_3442 stats = new class_3442();
	private final List<class_2561> chat = new CopyOnWriteArrayList<>();
	private volatile boolean disconnected;
	private int opLevel;
	/** Payload ids the client registered; empty for a client without the mod. */
	public volatile Set<class_2960> clientChannels = Set.of();
	/** Where payloads sent to this player go (the connected client), or null. */
	public volatile Consumer<class_8710> connection;

	public class_3222(MinecraftServer server, GameProfile profile, int opLevel) {
		super(null, profile);
		this.server = server;
		this.opLevel = opLevel;
	}

	public MinecraftServer method_5682() { return server; }

	public class_3442 method_14248() { return stats; }

	public boolean method_14239() { return disconnected; }

	public void setDisconnected() { disconnected = true; }

	public boolean method_5687(int level) { return opLevel >= level; }

	public void method_43496(class_2561 message) { chat.add(message); }

	/** Every chat line this player has received, oldest first. */
	public List<class_2561> chat() { return chat; }

	/** The source of the commands this player types. */
	public class_2168 commandSource() { return new class_2168(server, this, opLevel, this::method_43496); }
}
