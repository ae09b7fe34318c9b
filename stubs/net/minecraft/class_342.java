/*
 * Host stand-in for Minecraft's TextFieldWidget (intermediary class_342): edits for real. Typing
 * inserts at the cursor while focused, backspace and delete erase, arrows and home/end move the
 * cursor; the max length and the text predicate hold for every change. It draws its text, or the
 * placeholder when empty and unfocused.
 */
package net.minecraft;

import java.util.function.Predicate;

/**
 * Edits text with a cursor, max length and predicate as the game's text field does, but has no
 * selection, no Ctrl shortcuts such as copy and paste, no change listener and no editable flag.
 */
public class class_342 extends class_339 {
	private final class_327 font;
	private String text = "";
	private int maxLength = 32, cursor;
	private Predicate<String> predicate = s -> true;
	private class_2561 placeholder;

	public class_342(class_327 font, int x, int y, int w, int h, class_2561 message) {
		super(x, y, w, h, message);
		this.font = font;
	}

	public void method_1880(int max) {
		maxLength = max;
		if (text.length() > max) method_1852(text.substring(0, max));
	}

	/**
	 * Ignored here: nothing changes, whereas the game draws or drops the field's border.
	 */
	public void method_1858(boolean drawsBackground) {
	}

	public void method_47404(class_2561 p) { placeholder = p; }

	public void method_1890(Predicate<String> p) { predicate = p; }

	public String method_1882() { return text; }

	public void method_1852(String s) {
		if (!predicate.test(s)) return;
		text = s.length() > maxLength ? s.substring(0, maxLength) : s;
		cursor = text.length();
	}

	private boolean active() { return field_22764 && method_25370(); }

	private void write(String s) {
		String ins = s.substring(0, Math.min(s.length(), maxLength - text.length()));
		String next = text.substring(0, cursor) + ins + text.substring(cursor);
		if (!predicate.test(next)) return;
		text = next;
		cursor += ins.length();
	}

	private void erase(int from, int to) {
		if (from < 0 || to > text.length() || from >= to) return;
		String next = text.substring(0, from) + text.substring(to);
		if (!predicate.test(next)) return;
		text = next;
		cursor = from;
	}

	@Override
	public boolean method_25400(char chr, int modifiers) {
		if (!active()) return false;
		if (chr == '§' || chr < ' ' || chr == 127) return false;
		write(String.valueOf(chr));
		return true;
	}

	@Override
	public boolean method_25404(int key, int scanCode, int modifiers) {
		if (!active()) return false;
		switch (key) {
			case 259 -> erase(cursor - 1, cursor);
			case 261 -> erase(cursor, cursor + 1);
			case 263 -> cursor = Math.max(0, cursor - 1);
			case 262 -> cursor = Math.min(text.length(), cursor + 1);
			case 268 -> cursor = 0;
			case 269 -> cursor = text.length();
			default -> { return false; }
		}
		return true;
	}

	@Override
	public void method_25348(double mx, double my) {
		cursor = Math.max(0, Math.min(text.length(), (int) Math.round((mx - method_46426()) / class_327.GLYPH)));
	}

	@Override
	protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
		if (!text.isEmpty()) ctx.method_51433(font, text, method_46426(), method_46427(), -1, true);
		else if (placeholder != null && !method_25370()) ctx.method_51439(font, placeholder, method_46426(), method_46427(), -1, false);
	}
}
