/*
 * Host stand-in for Cobblemon's per-player Pokédex: a record per species.
 */
package com.cobblemon.mod.common.api.pokedex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

public class PokedexManager {
	private final Map<class_2960, SpeciesDexRecord> records = new ConcurrentHashMap<>();

	public Map<class_2960, SpeciesDexRecord> getSpeciesRecords() { return records; }
}
