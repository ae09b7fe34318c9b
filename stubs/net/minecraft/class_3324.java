/*
 * Host stand-in for Minecraft's PlayerManager (intermediary class_3324): the online players.
 */
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
	private final List<class_3222> players = new CopyOnWriteArrayList<>();

	public List<class_3222> method_14571() { return players; }

	public class_3222 method_14602(UUID id) {
		for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
		return null;
	}
}
