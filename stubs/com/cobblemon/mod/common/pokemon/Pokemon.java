/*
 * Host stand-in for Cobblemon's Pokemon: uuid, species, form, level, shininess, nickname, aspects.
 */
package com.cobblemon.mod.common.pokemon;

import java.util.Set;
import java.util.UUID;

import net.minecraft.class_5250;

/**
 * All fields are fixed at construction, unlike Cobblemon's Pokemon, which is built empty and then
 * set.
 */
public class Pokemon {
	private final UUID uuid = UUID.randomUUID();
	private final Species species;
	private final FormData form;
	private final int level;
	private final boolean shiny;
	private final class_5250 nickname;
	private final Set<String> aspects;

	public Pokemon(Species species, FormData form, int level, boolean shiny, class_5250 nickname, Set<String> aspects) {
		this.species = species;
		this.form = form;
		this.level = level;
		this.shiny = shiny;
		this.nickname = nickname;
		this.aspects = aspects;
	}

	public UUID getUuid() { return uuid; }

	public Species getSpecies() { return species; }

	public FormData getForm() { return form; }

	public int getLevel() { return level; }

	public boolean getShiny() { return shiny; }

	public class_5250 getNickname() { return nickname; }

	public Set<String> getAspects() { return aspects; }
}
