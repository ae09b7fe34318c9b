/*
 * Host stand-in for Cobblemon's PC box: thirty slots and an optional name.
 */
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class PCBox {
	private final Pokemon[] slots = new Pokemon[30];
	private String name;

	public Pokemon get(int slot) { return slots[slot]; }

	public void set(int slot, Pokemon p) { slots[slot] = p; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }
}
