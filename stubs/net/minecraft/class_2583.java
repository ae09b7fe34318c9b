/*
 * Host stand-in for Minecraft's Style (intermediary class_2583): colour, bold, click and hover, each
 * with* call giving a new style.
 */
package net.minecraft;

public final class class_2583 {
	public static final class_2583 field_24360 = new class_2583(null, false, null, null);
	private final class_124 color;
	private final boolean bold;
	private final class_2558 click;
	private final class_2568 hover;

	private class_2583(class_124 color, boolean bold, class_2558 click, class_2568 hover) {
		this.color = color;
		this.bold = bold;
		this.click = click;
		this.hover = hover;
	}

	public class_2583 method_10977(class_124 c) { return new class_2583(c, bold, click, hover); }

	public class_2583 method_10982(Boolean b) { return new class_2583(color, b, click, hover); }

	public class_2583 method_10958(class_2558 e) { return new class_2583(color, bold, e, hover); }

	public class_2583 method_10949(class_2568 e) { return new class_2583(color, bold, click, e); }

	public class_2558 method_10970() { return click; }
}
