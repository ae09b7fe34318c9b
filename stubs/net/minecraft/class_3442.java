/*
 * Host stand-in for Minecraft's ServerStatHandler (intermediary class_3442): a player's stat
 * counters.
 */
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3442 {
	private final Map<class_3445<?>, Integer> values = new ConcurrentHashMap<>();

	public int method_15025(class_3445<?> stat) { return values.getOrDefault(stat, 0); }

	/** setStat(player, stat, value). */
	public void method_15023(class_1657 player, class_3445<?> stat, int value) { values.put(stat, value); }
}
