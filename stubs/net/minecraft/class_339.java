/*
 * Host stand-in for Minecraft's ClickableWidget (intermediary class_339): position, size, focus,
 * tooltip; render calls renderWidget, and a left click inside the widget calls onClick.
 */
package net.minecraft;

/**
 * Keeps a widget's bounds, flags and focus, but unlike the game's ClickableWidget it plays no
 * click sound, tracks no hover and never shows the tooltip it stores.
 */
public abstract class class_339 {
	private int x, y, width, height;
	protected class_2561 message;
	public boolean field_22764 = true; // visible
	public boolean field_22763 = true; // active
	private boolean focused;
	private class_7919 tooltip;

	public class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
		if (field_22764) method_48579(ctx, mouseX, mouseY, delta);
	}

	protected abstract void method_48579(class_332 ctx, int mouseX, int mouseY, float delta);

	public int method_46426() { return x; }

	public int method_46427() { return y; }

	public void method_46421(int v) { x = v; }

	public void method_46419(int v) { y = v; }

	public void method_25358(int v) { width = v; }

	public void method_53533(int v) { height = v; }

	public class_2561 method_25369() { return message; }

	public void method_47400(class_7919 t) { tooltip = t; }

	public void method_25365(boolean f) { focused = f; }

	public boolean method_25370() { return focused; }

	public boolean method_25402(double mx, double my, int button) {
		if (!field_22763 || !field_22764 || button != 0) return false;
		if (mx < x || my < y || mx >= x + width || my >= y + height) return false;
		method_25348(mx, my);
		return true;
	}

	public void method_25348(double mx, double my) {
	}

	public boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

	public boolean method_25400(char chr, int modifiers) { return false; }
}
