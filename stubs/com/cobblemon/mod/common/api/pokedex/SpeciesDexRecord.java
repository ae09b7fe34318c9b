/*
 * Host stand-in for Cobblemon's per-species Pokédex record: what the player knows of a species.
 */
package com.cobblemon.mod.common.api.pokedex;

public class SpeciesDexRecord {
	private final PokedexEntryProgress knowledge;

	public SpeciesDexRecord(PokedexEntryProgress knowledge) {
		this.knowledge = knowledge;
	}

	public PokedexEntryProgress getKnowledge() { return knowledge; }
}
