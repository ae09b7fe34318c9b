/*
 * Host stand-in for Cobblemon's per-player data manager: each player's Pokédex.
 */
package com.cobblemon.mod.common.api.storage.player;

import com.cobblemon.mod.common.api.pokedex.PokedexManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerInstancedDataStoreManager {
	private final Map<UUID, PokedexManager> dex = new ConcurrentHashMap<>();

	public PokedexManager getPokedexData(UUID player) { return dex.computeIfAbsent(player, k -> new PokedexManager()); }
}
