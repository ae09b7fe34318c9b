/*
 * Host stand-in for Cobblemon's Pokédex knowledge levels, lowest first.
 */
package com.cobblemon.mod.common.api.pokedex;

public enum PokedexEntryProgress {
	NONE, ENCOUNTERED, CAUGHT
}
