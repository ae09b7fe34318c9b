/*
 * Host stand-in for Minecraft's ButtonWidget (intermediary class_4185): presses on click and draws
 * its label.
 */
package net.minecraft;

/**
 * Unlike the game's button, this draws just its label at the top-left corner, with no button
 * texture and no centring.
 */
public class class_4185 extends class_339 {
	public static final class_7841 field_40754 = supplier -> supplier; // DEFAULT_NARRATION_SUPPLIER
	private final class_4241 onPress;

	protected class_4185(int x, int y, int w, int h, class_2561 message, class_4241 onPress, class_7841 narration) {
		super(x, y, w, h, message);
		this.onPress = onPress;
	}

	@Override
	public void method_25348(double mx, double my) { onPress.onPress(this); }

	@Override
	protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
		ctx.method_51439(class_310.method_1551().field_1772, message, method_46426(), method_46427(), -1, true);
	}

	public interface class_4241 { void onPress(class_4185 button); }

	public interface class_7841 { Object createNarrationMessage(Object supplier); }
}
