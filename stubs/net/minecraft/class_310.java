/*
 * Host stand-in for the Minecraft client (intermediary class_310): the singleton with its task queue
 * (run on the client thread, the one that made the client), the open screen (set, initialised at
 * the window size, then Fabric's AFTER_INIT), the text renderer, clipboard, language, resources,
 * skins, and, once connected, the world, the player and its network handler. The host drives it:
 * frame() runs queued tasks, ticks and renders the screen; the input calls route mouse and keys to
 * the open screen as the game does.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;

public class class_310 {
	public static final int WIDTH = 854, HEIGHT = 480;
	private static class_310 instance;

	public final class_327 field_1772 = new class_327();
	public final class_309 field_1774 = new class_309();
	public class_638 field_1687;
	public class_746 field_1724;
	public class_437 field_1755;
	private final class_1071 skins = new class_1071();
	private final class_1076 language = new class_1076();
	private final class_3300 resources = new class_3300();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final Thread thread = Thread.currentThread();
	private volatile class_3222 serverPlayer;
	private class_634 handler;
	private double mouseX = -1, mouseY = -1;

	private class_310() {}

	public static synchronized class_310 method_1551() {
		if (instance == null) instance = new class_310();
		return instance;
	}

	public void execute(Runnable task) {
		if (Thread.currentThread() == thread) task.run();
		else tasks.add(task);
	}

	public void method_1507(class_437 screen) {
		field_1755 = screen;
		if (screen != null) screen.method_25423(this, WIDTH, HEIGHT);
	}

	public class_634 method_1562() { return handler; }

	public class_1071 method_1582() { return skins; }

	public class_1076 method_1526() { return language; }

	public class_3300 method_1478() { return resources; }

	/** The player this client plays on the server, once connected. */
	public class_3222 serverPlayer() { return serverPlayer; }

	/** Connects to the server as this player: world, player and handler, and the client's channels. */
	public void connect(class_3222 player) {
		handler = new class_634(player);
		field_1687 = new class_638();
		field_1724 = new class_746(field_1687, player.method_7334(), handler);
		player.clientChannels = ClientPlayNetworking.channels();
		player.connection = ClientPlayNetworking::receive;
		serverPlayer = player;
	}

	/** Another player comes into view. */
	public class_745 see(GameProfile profile) {
		class_745 other = new class_745(field_1687, profile);
		field_1687.players.add(other);
		return other;
	}

	/** The player right-clicks an entity with the main hand; UseEntityCallback decides. */
	public class_1269 useEntity(class_1297 target) {
		for (var cb : UseEntityCallback.EVENT.handlers()) {
			class_1269 r = cb.interact(field_1724, field_1687, class_1268.field_5808, target, new class_3966(target));
			if (r != class_1269.field_5811) return r;
		}
		return class_1269.field_5811;
	}

	/** One frame: queued tasks, the screen's tick, then its render and the after-render callbacks. */
	public class_332 frame() {
		for (Runnable r; (r = tasks.poll()) != null; ) r.run();
		class_332 ctx = new class_332();
		class_437 s = field_1755;
		if (s == null) return ctx;
		s.method_25393();
		s.method_25394(ctx, (int) mouseX, (int) mouseY, 0f);
		for (var cb : s.afterRenderEvent().handlers()) cb.afterRender(s, ctx, (int) mouseX, (int) mouseY, 0f);
		return ctx;
	}

	public void mouseMove(double x, double y) {
		mouseX = x;
		mouseY = y;
	}

	public boolean click(double x, double y) {
		mouseMove(x, y);
		return field_1755 != null && field_1755.method_25402(x, y, 0);
	}

	public boolean release(double x, double y) { return field_1755 != null && field_1755.method_25406(x, y, 0); }

	public boolean drag(double x, double y, double dx, double dy) {
		mouseMove(x, y);
		return field_1755 != null && field_1755.method_25403(x, y, 0, dx, dy);
	}

	public boolean scroll(double vertical) { return field_1755 != null && field_1755.method_25401(mouseX, mouseY, 0, vertical); }

	public boolean key(int keyCode, int modifiers) { return field_1755 != null && field_1755.method_25404(keyCode, 0, modifiers); }

	public void type(String s) {
		for (char c : s.toCharArray()) if (field_1755 != null) field_1755.method_25400(c, 0);
	}
}
