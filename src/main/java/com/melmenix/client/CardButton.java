/*
 * Builds three icon buttons for the inventory screen, which open the card screen, its mail page
 * and the guild view. Each factory fixes the texture, the label key and the click action. Normal
 * widget rendering only re-pins the position and draws nothing, so the icon appears only when the
 * holder calls drawIcon.
 */
package com.melmenix.client;

import com.melmenix.MelmeNix;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_490;
import net.minecraft.class_7919;

/**
 * A 22×20 icon button placed in a row above the inventory panel, one step per slot. Its position is re-pinned
 * from the screen every frame; the icon itself is drawn by {@link #drawIcon}.
 */
final class CardButton extends class_4185 {

	/**
	 * Only the top W×H region of this 22×28 art is sampled, because drawIcon passes the full
	 * texture size as the source bounds.
	 */
	private static final int ART_W = 22, ART_H = 28; // texture size
	private static final int HIDDEN = 8;             // texture rows below the drawn icon
	private static final int W = 22, H = 20;         // widget size
	private final class_490 screen;
	private final class_2960 tex;
	private final int slot;

	private CardButton(class_490 screen, int slot, String texture, String labelKey, Runnable action) {
		// The widget starts at 0,0; the reposition() call at the end of the constructor sets the
		// real spot before first use.
		super(0, 0, W, H, class_2561.method_43471(labelKey), b -> action.run(), field_40754);
		this.screen = screen;
		this.slot = slot;
		this.tex = class_2960.method_60655(MelmeNix.MOD_ID,
			"textures/gui/" + texture + ".png");
		method_47400(class_7919.method_47407(class_2561.method_43471(labelKey)));
		reposition();
	}

	static CardButton card(class_490 s, int slot) {
		return new CardButton(s, slot, "inv_card", "melmenix.button",
			() -> class_310.method_1551().method_1507(new CardScreen()));
	}

	static CardButton mail(class_490 s, int slot) {
		return new CardButton(s, slot, "inv_mail", "melmenix.tab.mail",
			() -> class_310.method_1551().method_1507(new CardScreen(4, ""))); // open the mail page (tab 4)
	}

	static CardButton guild(class_490 s, int slot) {
		return new CardButton(s, slot, "inv_guild", "melmenix.tab.guild", CardScreen::openGuilds);
	}

	// Pins the button above the 176x166 inventory panel, one 26px step per slot.
	private void reposition() {
		// Example: slot 2 lands at left + 62, so the 22px icons sit 4px apart at a 26px pitch.
		int left = screen.method_2659().method_2595(screen.field_22789, 176);
		method_46421(left + 10 + slot * 26);
		// Example: a screen 240 high gives (240 - 166) / 2 - 20 = 17, which is 20px above the
		// panel's top edge.
		method_46419((screen.field_22790 - 166) / 2 - 20);
	}

	// Rendering only keeps the position current; the icon is drawn by drawIcon.
	@Override
	protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
		reposition();
	}

	void drawIcon(class_332 ctx, int mouseX, int mouseY) {
		reposition();
		// The push here is paired with the pop at the end, so the z offset below never leaks into
		// later drawing.
		ctx.method_51448().method_22903();
		ctx.method_51448().method_46416(0, 0, 400);    // above the screen contents
		ctx.method_25293(tex, method_46426(), method_46427(), W, H, 0, 0, W, H, ART_W, ART_H);
		// Hover: a translucent white overlay on the icon.
		if (mouseX >= method_46426() && mouseX < method_46426() + W
				&& mouseY >= method_46427() && mouseY < method_46427() + H) {
			ctx.method_25294(method_46426(), method_46427(), method_46426() + W,
				method_46427() + H, 0x33FFFFFF);
		}
		ctx.method_51448().method_22909();
	}
}
