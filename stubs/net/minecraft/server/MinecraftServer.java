/*
 * Host stand-in for the Minecraft server: an Executor with one server thread, the game folder with
 * the world's save folders, the online players, a user cache (usercache.json), a session service that answers for
 * known profiles, and the command dispatcher. start() and stop() fire the Fabric lifecycle and
 * command-registration events the way the game does.
 */
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5455;

public class MinecraftServer implements Executor {
	private final Path runDir;
	private volatile Thread thread;
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		thread = new Thread(r, "Server thread");
		thread.setDaemon(true);
		return thread;
	});
	private final class_3324 players = new class_3324();
	private final class_3312 userCache = new class_3312();
	private final MinecraftSessionService sessions = new MinecraftSessionService();
	private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
	private final class_5455.class_6890 registries = new class_5455.class_6890() {};

	public MinecraftServer(Path runDir) {
		this.runDir = runDir;
	}

	/** Runs on the server thread: at once when already there, else queued. */
	@Override
	public void execute(Runnable task) {
		if (Thread.currentThread() == thread) task.run();
		else executor.execute(task);
	}

	/** Runs a task on the server thread and waits for it. */
	public void runAndWait(Runnable task) {
		try {
			executor.submit(task).get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Path method_27050(class_5218 path) { return runDir.resolve("world").resolve(path.folder); }

	public class_3324 method_3760() { return players; }

	public class_3312 method_3793() { return userCache; }

	public MinecraftSessionService method_3844() { return sessions; }

	public class_5455.class_6890 method_30611() { return registries; }

	public CommandDispatcher<class_2168> dispatcher() { return dispatcher; }

	/**
	 * Loads the user cache (usercache.json), registers the commands, makes the world folders and
	 * fires SERVER_STARTED on the server thread.
	 */
	public void start() throws Exception {
		Path cache = runDir.resolve("usercache.json");
		if (Files.exists(cache))
			for (var e : com.google.gson.JsonParser.parseString(Files.readString(cache)).getAsJsonArray()) {
				var o = e.getAsJsonObject();
				userCache.method_14508(new GameProfile(java.util.UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString()));
			}
		for (class_5218 p : class_5218.values()) Files.createDirectories(method_27050(p));
		for (var cb : CommandRegistrationCallback.EVENT.handlers())
			cb.register(dispatcher, new net.minecraft.class_7157() {}, class_2170.class_5364.field_25421);
		runAndWait(() -> {
			for (var cb : ServerLifecycleEvents.SERVER_STARTED.handlers()) cb.onServerStarted(this);
		});
	}

	/** Fires SERVER_STOPPING on the server thread, then ends the thread. */
	public void stop() {
		runAndWait(() -> {
			for (var cb : ServerLifecycleEvents.SERVER_STOPPING.handlers()) cb.onServerStopping(this);
		});
		executor.shutdown();
	}

	/** A player joins: their client connects, they are added to the list and the user cache, then JOIN fires. */
	public class_3222 join(GameProfile profile, int opLevel, java.util.function.Consumer<class_3222> connect) {
		class_3222 p = new class_3222(this, profile, opLevel);
		userCache.method_14508(profile);
		sessions.remember(profile);
		connect.accept(p);
		runAndWait(() -> {
			players.method_14571().add(p);
			for (var cb : ServerPlayConnectionEvents.JOIN.handlers()) cb.onPlayReady(new class_3244(p), null, this);
		});
		return p;
	}

	/** A player leaves: DISCONNECT fires, then the player is gone from the list. */
	public void disconnect(class_3222 p) {
		runAndWait(() -> {
			p.setDisconnected();
			for (var cb : ServerPlayConnectionEvents.DISCONNECT.handlers()) cb.onPlayDisconnect(new class_3244(p), this);
			players.method_14571().remove(p);
		});
	}

	/** Parses and runs a command line (without the slash) for a source on the server thread. */
	public void command(class_2168 source, String line) {
		runAndWait(() -> {
			try {
				dispatcher.execute(line, source);
			} catch (CommandSyntaxException e) {
				source.method_9213(class_2561.method_43470(e.getMessage()));
			}
		});
	}
}
