/*
 * Host stand-in for Fabric's screen events: AFTER_INIT, fired by the stand-in screen's init, and a
 * per-screen after-render event that is made anew on every init.
 */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
	public static final Event<AfterInit> AFTER_INIT = new Event<>();

	private ScreenEvents() {}

	public static Event<AfterRender> afterRender(class_437 screen) { return screen.afterRenderEvent(); }

	public interface AfterInit { void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight); }

	public interface AfterRender { void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta); }
}
