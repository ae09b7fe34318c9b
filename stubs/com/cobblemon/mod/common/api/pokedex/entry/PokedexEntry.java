/*
 * Host stand-in for Cobblemon's Pokédex entry: the species it shows.
 */
package com.cobblemon.mod.common.api.pokedex.entry;

import net.minecraft.class_2960;

public record PokedexEntry(class_2960 id, class_2960 speciesId) {
	public class_2960 getSpeciesId() { return speciesId; }
}
