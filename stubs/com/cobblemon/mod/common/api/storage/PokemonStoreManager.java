/*
 * Host stand-in for Cobblemon's storage manager: one party and one PC per player, made on first use.
 */
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_5455;

public class PokemonStoreManager {
	private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();
	private final Map<UUID, PCStore> pcs = new ConcurrentHashMap<>();

	public PlayerPartyStore getParty(UUID player, class_5455.class_6890 registries) {
		return parties.computeIfAbsent(player, k -> new PlayerPartyStore());
	}

	public PCStore getPC(UUID player, class_5455.class_6890 registries) {
		return pcs.computeIfAbsent(player, k -> new PCStore());
	}
}
