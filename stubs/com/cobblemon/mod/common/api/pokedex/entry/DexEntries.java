/*
 * Host stand-in for Cobblemon's Pokédex entries by id, filled by the host.
 */
package com.cobblemon.mod.common.api.pokedex.entry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

public final class DexEntries {
	public static final DexEntries INSTANCE = new DexEntries();
	private final Map<class_2960, PokedexEntry> entries = new ConcurrentHashMap<>();

	private DexEntries() {}

	public Map<class_2960, PokedexEntry> getEntries() { return entries; }
}
