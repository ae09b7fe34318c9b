/*
 * Host stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of plain 2D
 * translate-and-scale transforms (depth is kept but not used). It knows the draw context it belongs
 * to, so a model drawn through it can be recorded there.
 */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
	/** One transform: screen = t + s * local. */
	public record Entry(double tx, double ty, double tz, double sx, double sy) {}

	public final class_332 owner;
	private final Deque<Entry> stack = new ArrayDeque<>();

	public class_4587(class_332 owner) {
		this.owner = owner;
		stack.push(new Entry(0, 0, 0, 1, 1));
	}

	public Entry peek() { return stack.peek(); }

	public void method_22903() { stack.push(stack.peek()); }

	public void method_22909() {
		if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
		stack.pop();
	}

	public void method_46416(float x, float y, float z) { method_22904(x, y, z); }

	public void method_22904(double x, double y, double z) {
		Entry e = stack.pop();
		stack.push(new Entry(e.tx() + e.sx() * x, e.ty() + e.sy() * y, e.tz() + z, e.sx(), e.sy()));
	}

	public void method_22905(float x, float y, float z) {
		Entry e = stack.pop();
		stack.push(new Entry(e.tx(), e.ty(), e.tz(), e.sx() * x, e.sy() * y));
	}
}
