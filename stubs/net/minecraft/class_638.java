/*
 * Host stand-in for Minecraft's ClientWorld (intermediary class_638): the client's world, holding the
 * other players the client sees.
 */
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_638 extends class_1937 {
	public final List<class_1657> players = new CopyOnWriteArrayList<>();

	public class_638() {
		super(true);
	}
}
