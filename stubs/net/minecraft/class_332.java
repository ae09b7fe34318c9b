/*
 * Host stand-in for Minecraft's DrawContext (intermediary class_332): keeps a plain matrix stack and
 * records, in screen pixels, each text, texture, fill, entity and model drawn, so a run or a test
 * can read what a screen shows.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
	/** One thing drawn: kind is text, texture, fill, entity or model. */
	public record Drawn(String kind, String what, int x, int y, int color) {}

	private final class_4587 matrices = new class_4587(this);
	private final List<Drawn> drawn = new ArrayList<>();

	public List<Drawn> drawn() { return drawn; }

	public class_4587 method_51448() { return matrices; }

	public void record(String kind, String what, double x, double y, int color) {
		class_4587.Entry e = matrices.peek();
		drawn.add(new Drawn(kind, what, (int) Math.round(e.tx() + e.sx() * x), (int) Math.round(e.ty() + e.sy() * y), color));
	}

	public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
		record("text", text, x, y, color);
		return x + font.method_1727(text);
	}

	public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
		return method_51433(font, text.getString(), x, y, color, shadow);
	}

	public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
		return method_51433(font, text.text(), x, y, color, shadow);
	}

	public void method_27535(class_327 font, class_2561 text, int x, int y, int color) {
		method_51439(font, text, x, y, color, true);
	}

	public void method_25290(class_2960 tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
		record("texture", tex.toString(), x, y, 0);
	}

	public void method_25293(class_2960 tex, int x, int y, int w, int h, float u, float v, int rw, int rh, int texW, int texH) {
		record("texture", tex.toString(), x, y, 0);
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		record("fill", (x2 - x1) + "x" + (y2 - y1), x1, y1, color);
	}

	/** setShaderColor: tints later draws; the stand-in draws no pixels, so nothing to keep. */
	public void method_51422(float r, float g, float b, float a) {
	}
}
