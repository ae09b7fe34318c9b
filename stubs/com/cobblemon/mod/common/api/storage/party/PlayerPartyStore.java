/*
 * Host stand-in for Cobblemon's party: six slots.
 */
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

public class PlayerPartyStore {
	private final Pokemon[] slots = new Pokemon[6];

	public Pokemon get(int slot) { return slots[slot]; }

	public Pokemon get(UUID id) {
		for (Pokemon p : slots) if (p != null && p.getUuid().equals(id)) return p;
		return null;
	}

	public void set(int slot, Pokemon p) { slots[slot] = p; }
}
