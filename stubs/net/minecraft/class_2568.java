/*
 * Host stand-in for Minecraft's HoverEvent (intermediary class_2568): an action and what it shows.
 */
package net.minecraft;

public class class_2568 {
	public <T> class_2568(class_5247<T> action, T value) {
	}

	public static final class class_5247<T> {
		public static final class_5247<class_2561> field_24342 = new class_5247<>(); // SHOW_TEXT
	}
}
