/*
 * Host stand-in for Cobblemon's PC: thirty boxes.
 */
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PCStore {
	private final List<PCBox> boxes = new ArrayList<>();

	public PCStore() {
		for (int i = 0; i < 30; i++) boxes.add(new PCBox());
	}

	public List<PCBox> getBoxes() { return boxes; }

	public Pokemon get(UUID id) {
		for (PCBox b : boxes)
			for (int i = 0; i < 30; i++) if (b.get(i) != null && b.get(i).getUuid().equals(id)) return b.get(i);
		return null;
	}
}
