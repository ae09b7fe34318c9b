/*
 * Host stand-in for the Guilds mod's public API: the guild of each player, empty until a run feeds
 * one (no guild).
 */
package com.guilds.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GuildsApi {
	private static final Map<UUID, Guild> MEMBERSHIP = new ConcurrentHashMap<>();

	private GuildsApi() {}

	/** A player's guild as they see it. */
	public record Guild(String name, String tag, String role, String leader, String motd, String description, Integer members) {}

	public static Guild of(UUID player) { return MEMBERSHIP.get(player); }

	/** Host side: puts a player in a guild. */
	public static void join(UUID player, Guild guild) { MEMBERSHIP.put(player, guild); }
}
