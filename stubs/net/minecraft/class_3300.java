/*
 * Host stand-in for Minecraft's ResourceManager (intermediary class_3300): resources under the
 * classpath's assets/<namespace>/<path>.
 */
package net.minecraft;

import java.util.Optional;

public class class_3300 {
	public Optional<class_3298> method_14486(class_2960 id) {
		var url = getClass().getClassLoader().getResource("assets/" + id.method_12836() + "/" + id.method_12832());
		return Optional.ofNullable(url).map(class_3298::new);
	}
}
