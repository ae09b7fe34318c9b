/*
 * The example host: given a game folder, starts the mod in the stand-in game, lets one player join
 * with the client connected (op level 4), then runs each line of standard input as a command that
 * player types, printing the feedback and chat lines and the text the open screen draws. Lines that
 * start with '@' are the player's other input: @click X Y (or @click <drawn text>), @key CODE [MODS],
 * @type TEXT, @scroll AMOUNT, @drag DX, @release, @clipboard TEXT, @inventory, @join NAME and
 * @use NAME (shift + right-click that player). End of input: the player leaves, the server stops.
 */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_490;

public final class ExampleHost {
	private final Host host;
	private final class_3222 player;
	private int chatSeen;
	private class_332 last = new class_332();

	private ExampleHost(Host host, class_3222 player) {
		this.host = host;
		this.player = player;
	}

	public static void main(String[] args) throws Exception {
		run(Path.of(args.length > 0 ? args[0] : "run"), () -> { });
	}

	/** Boots, runs afterStart once the server has started, then plays standard input. */
	public static void run(Path gameDir, Runnable afterStart) throws Exception {
		Host host = Host.boot(gameDir);
		afterStart.run();
		ExampleHost ex = new ExampleHost(host, host.joinWithClient("Player", 4));
		ex.settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.isBlank()) continue;
			System.out.println("> " + line);
			ex.input(line.strip());
			ex.settle();
		}
		host.server.disconnect(ex.player);
		Thread.sleep(300);
		host.server.stop();
		System.exit(0);
	}

	private void input(String line) {
		var c = host.client;
		if (!line.startsWith("@")) {
			c.field_1724.field_3944.method_45730(line.startsWith("/") ? line.substring(1) : line);
			return;
		}
		String[] w = line.substring(1).split(" ", 2);
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0]) {
			case "click" -> {
				double[] at = place(arg);
				if (at != null) c.click(at[0], at[1]);
				else System.out.println("(nothing drawn there: " + arg + ")");
			}
			case "key" -> {
				String[] k = arg.split(" ");
				c.key(Integer.parseInt(k[0]), k.length > 1 ? Integer.parseInt(k[1]) : 0);
			}
			case "type" -> c.type(arg);
			case "scroll" -> c.scroll(Double.parseDouble(arg));
			case "drag" -> c.drag(0, 0, Double.parseDouble(arg), 0);
			case "release" -> c.release(0, 0);
			case "clipboard" -> c.field_1774.method_1455(arg);
			case "inventory" -> c.method_1507(new class_490(c.field_1724));
			case "join" -> host.join(arg, 0);
			case "use" -> {
				c.field_1724.method_5660(true);
				for (class_1657 p : c.field_1687.players)
					if (p.method_7334().getName().equals(arg)) System.out.println("(use: " + c.useEntity((class_1297) p) + ")");
				c.field_1724.method_5660(false);
			}
			default -> System.out.println("(unknown input " + w[0] + ")");
		}
	}

	/** "X Y" in screen pixels, or the place of the first drawn text that contains the words. */
	private double[] place(String arg) {
		String[] xy = arg.split(" ");
		if (xy.length == 2 && xy[0].matches("-?\\d+(\\.\\d+)?") && xy[1].matches("-?\\d+(\\.\\d+)?"))
			return new double[]{Double.parseDouble(xy[0]), Double.parseDouble(xy[1])};
		for (class_332.Drawn d : last.drawn())
			if (d.kind().equals("text") && d.what().contains(arg)) return new double[]{d.x() + 2, d.y() + 2};
		return null;
	}

	/** Lets the work settle for a moment, then prints the new chat lines and the open screen. */
	private void settle() throws InterruptedException {
		for (int i = 0; i < 12; i++) {
			Thread.sleep(50);
			last = host.client.frame();
		}
		List<net.minecraft.class_2561> chat = player.chat();
		for (; chatSeen < chat.size(); chatSeen++) System.out.println("[chat] " + chat.get(chatSeen).getString());
		if (host.client.field_1755 == null) return;
		List<String> texts = new ArrayList<>(), textures = new ArrayList<>();
		for (class_332.Drawn d : last.drawn()) {
			if (d.kind().equals("text") && !d.what().isBlank()) texts.add(d.what());
			if (d.kind().equals("texture")) textures.add(d.what().replaceAll(".*/|\\.png$", ""));
			if (d.kind().equals("model") || d.kind().equals("entity")) System.out.println("[" + d.kind() + "] " + d.what());
		}
		System.out.println("[textures] " + String.join(" ", textures));
		System.out.println("[screen " + host.client.field_1755.getClass().getSimpleName() + "] " + String.join(" | ", texts));
	}
}
