/*
 * Test helper: a game started in the stand-in host in a temporary folder, with the mod's config
 * written first, and the licence gate passed the way tests do it: once the server's own key check
 * has run, ServerKey.start is called with the test's own Check. Also waits for async work by
 * running client frames, and reads what the client and the players see.
 */
package host;

import static org.junit.jupiter.api.Assertions.fail;

import com.melmenix.server.ServerKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3222;

public final class Game {
	public final Host host;
	public final Path dir;
	public class_3222 player;

	private Game(Host host, Path dir) {
		this.host = host;
		this.dir = dir;
	}

	/** Placeholder key text that only the tests' own Check accepts; the real check refuses it. */
	static final String PLACEHOLDER = "tests-only placeholder, not a licence";

	/** Boots with config.json (null for none), passes the gate if asked, and joins "Ash" with the client. */
	public static Game start(Path dir, String configJson, boolean unlock) throws Exception {
		Game g = boot(dir, configJson, unlock);
		g.player = g.host.joinWithClient("Ash", 4);
		return g;
	}

	/** Boots with config.json (null for none) and passes the gate if asked; nobody has joined yet. */
	public static Game boot(Path dir, String configJson, boolean unlock) throws Exception {
		Files.createDirectories(dir.resolve("config/melmenix"));
		if (configJson != null) Files.writeString(dir.resolve("config/melmenix/config.json"), configJson);
		if (unlock) Files.writeString(dir.resolve("config/melmenix/server.key"), PLACEHOLDER + "\n");
		Game g = new Game(Host.boot(dir), dir);
		if (unlock) unlock();
		return g;
	}

	/** After the server's own check, starts the gate with the tests' own Check. */
	static void unlock() throws Exception {
		awaitFirstKeyCheck();
		String mine = hash(PLACEHOLDER);
		ServerKey.start(hash -> hash.equals(mine));
	}

	private static String hash(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	/** Waits until the server's own SERVER_STARTED key check has logged its verdict. */
	public static void awaitFirstKeyCheck() throws Exception {
		var state = ServerKey.class.getDeclaredField("lastState");
		state.setAccessible(true);
		long end = System.currentTimeMillis() + 10_000;
		while (((String) state.get(null)).isEmpty()) {
			if (System.currentTimeMillis() > end) fail("the server's key check never ran");
			Thread.sleep(10);
		}
	}

	public class_310 client() { return host.client; }

	/** Runs client frames until the condition holds (5 s at most). */
	public class_332 await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		class_332 last = client().frame();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new IllegalStateException(e); }
			last = client().frame();
		}
		return last;
	}

	/** Runs client frames until one draws a text that equals s; gives that frame. */
	public class_332 awaitText(String s) { return awaitFrame(f -> texts(f).contains(s)); }

	/** Runs client frames until one passes the test (5 s at most); gives that frame. */
	public class_332 awaitFrame(java.util.function.Predicate<class_332> test) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			class_332 f = client().frame();
			if (test.test(f)) return f;
			if (System.currentTimeMillis() > end) return fail("never drawn as expected: " + texts(f));
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new IllegalStateException(e); }
		}
	}

	/** Lets in-flight work finish: frames for a short while. */
	public class_332 settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		class_332 last = client().frame();
		while (System.currentTimeMillis() < end) {
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new IllegalStateException(e); }
			last = client().frame();
		}
		return last;
	}

	/** A player types a command (without the slash). */
	public void command(class_3222 p, String line) { host.server.command(p.commandSource(), line); }

	/** The console runs a command; its feedback and errors land in out. */
	public void console(String line, List<class_2561> out) {
		host.server.command(new class_2168(host.server, null, 4, out::add), line);
	}

	/** The texts a frame drew, in draw order. */
	public static List<String> texts(class_332 frame) {
		List<String> out = new ArrayList<>();
		for (class_332.Drawn d : frame.drawn()) if (d.kind().equals("text")) out.add(d.what());
		return out;
	}

	/** Where a frame drew the first text equal to s (plus a pixel), for clicking it. */
	public static class_332.Drawn find(class_332 frame, String s) {
		for (class_332.Drawn d : frame.drawn()) if (d.kind().equals("text") && d.what().equals(s)) return d;
		return fail("not drawn: " + s + " in " + texts(frame));
	}

	/** Clicks a drawn text. */
	public void click(class_332 frame, String s) {
		class_332.Drawn d = find(frame, s);
		client().click(d.x() + 1, d.y() + 1);
	}

	/** The player's chat lines as plain text. */
	public static List<String> chat(class_3222 p) {
		List<String> out = new ArrayList<>();
		for (class_2561 t : p.chat()) out.add(t.getString());
		return out;
	}
}
