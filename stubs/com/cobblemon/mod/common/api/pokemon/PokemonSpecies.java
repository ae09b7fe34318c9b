/*
 * Host stand-in for Cobblemon's species registry: species by identifier, filled by the host.
 */
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

public final class PokemonSpecies {
	public static final PokemonSpecies INSTANCE = new PokemonSpecies();
	private final Map<class_2960, Species> byId = new ConcurrentHashMap<>();

	private PokemonSpecies() {}

	public Species getByIdentifier(class_2960 id) { return byId.get(id); }

	public void register(Species s) { byId.put(s.getResourceIdentifier(), s); }
}
