/*
 * Host stand-in for Minecraft's Screen (intermediary class_437): init at a window size (then Fabric's
 * AFTER_INIT fires), a button list that renders and takes clicks, and Esc closing the screen.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;

/**
 * Holds the widgets and the after-render event the host reads, and differs from the game's Screen
 * on background and Esc.
 */
public class class_437 {
	protected final class_2561 field_22785;
	protected class_310 field_22787;
	public int field_22789, field_22790;
	private final List<class_339> buttons = new ArrayList<>();
	private Event<ScreenEvents.AfterRender> afterRender = new Event<>();

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	/** init(client, width, height). */
	public final void method_25423(class_310 client, int width, int height) {
		field_22787 = client;
		field_22789 = width;
		field_22790 = height;
		buttons.clear();
		afterRender = new Event<>();
		method_25426();
		for (var cb : ScreenEvents.AFTER_INIT.handlers()) cb.afterInit(client, this, width, height);
	}

	protected void method_25426() {
	}

	public List<class_339> buttons() { return buttons; }

	public Event<ScreenEvents.AfterRender> afterRenderEvent() { return afterRender; }

	public void method_25393() {
	}

	public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
		for (class_339 b : buttons) b.method_25394(ctx, mouseX, mouseY, delta);
	}

	/**
	 * Draws nothing, where the game's renderBackground paints a backdrop behind the screen.
	 */
	public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
	}

	public boolean method_25402(double x, double y, int button) {
		for (class_339 b : buttons) if (b.method_25402(x, y, button)) return true;
		return false;
	}

	public boolean method_25401(double x, double y, double horizontal, double vertical) { return false; }

	public boolean method_25403(double x, double y, int button, double dx, double dy) { return false; }

	public boolean method_25406(double x, double y, int button) { return false; }

	/**
	 * Esc always closes here, even when method_25421 returns false, and sets no screen directly;
	 * the game checks shouldCloseOnEsc and calls close().
	 */
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256) {
			field_22787.method_1507(null);
			return true;
		}
		return false;
	}

	public boolean method_25400(char chr, int modifiers) { return false; }

	public boolean method_25421() { return true; }
}
