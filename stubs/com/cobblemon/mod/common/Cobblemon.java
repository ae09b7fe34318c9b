/*
 * Host stand-in for Cobblemon's main object: the Pokémon storage and the per-player data (Pokédex).
 */
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreManager;

public final class Cobblemon {
	public static final Cobblemon INSTANCE = new Cobblemon();
	private final PokemonStoreManager storage = new PokemonStoreManager();
	private final PlayerInstancedDataStoreManager playerData = new PlayerInstancedDataStoreManager();

	private Cobblemon() {}

	public PokemonStoreManager getStorage() { return storage; }

	public PlayerInstancedDataStoreManager getPlayerDataManager() { return playerData; }
}
