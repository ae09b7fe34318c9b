/*
 * Host stand-in for Minecraft's TextRenderer (intermediary class_327): every glyph is 6 pixels wide
 * and a line is 9 high; wraps on spaces and breaks words longer than a line.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
	public static final int GLYPH = 6;
	public final int field_2000 = 9; // fontHeight

	public int method_1727(String s) { return s.length() * GLYPH; }

	public int method_27525(class_5348 t) { return method_1727(t.getString()); }

	public int method_30880(class_5481 t) { return method_1727(t.text()); }

	public String method_27523(String s, int width) { return s.substring(0, Math.min(s.length(), Math.max(0, width / GLYPH))); }

	public List<class_5481> method_1728(class_5348 text, int width) {
		int max = Math.max(1, width / GLYPH);
		List<class_5481> out = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.getString().split(" ", -1)) {
			while (word.length() > max) {
				if (line.length() > 0) { out.add(new class_5481(line.toString())); line.setLength(0); }
				out.add(new class_5481(word.substring(0, max)));
				word = word.substring(max);
			}
			if (line.length() > 0 && line.length() + 1 + word.length() > max) {
				out.add(new class_5481(line.toString()));
				line.setLength(0);
			} else if (line.length() > 0) line.append(' ');
			line.append(word);
		}
		if (line.length() > 0 || out.isEmpty()) out.add(new class_5481(line.toString()));
		return out;
	}
}
