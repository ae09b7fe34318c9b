/*
 * Host stand-in for Fabric's play connection events, fired by the stand-in MinecraftServer when a
 * player joins or leaves.
 */
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
	public static final Event<Join> JOIN = new Event<>();
	public static final Event<Disconnect> DISCONNECT = new Event<>();

	private ServerPlayConnectionEvents() {}

	public interface Join { void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server); }

	public interface Disconnect { void onPlayDisconnect(class_3244 handler, MinecraftServer server); }
}
