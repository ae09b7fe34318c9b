/*
 * The host's part of a game start, played in one JVM: reads fabric.mod.json from the classpath,
 * creates and calls the main and client entrypoints, loads the optional mods' stand-ins, starts the
 * stand-in server, and lets players join (one of them with the stand-in client connected).
 */
package host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPermsStandIn;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class Host {
	public final MinecraftServer server;
	public final class_310 client = class_310.method_1551();

	private Host(MinecraftServer server) {
		this.server = server;
	}

	/** Starts the game in a folder: entrypoints first, then the server. */
	public static Host boot(Path gameDir) throws Exception {
		Files.createDirectories(gameDir);
		FabricLoader.getInstance().setGameDir(gameDir);
		LuckPermsStandIn.install();
		class_310.method_1551();
		JsonObject mod;
		try (var in = Host.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
			mod = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
		}
		JsonObject entry = mod.getAsJsonObject("entrypoints");
		for (JsonElement e : entry.getAsJsonArray("main"))
			((ModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitialize();
		for (JsonElement e : entry.getAsJsonArray("client"))
			((ClientModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitializeClient();
		Host host = new Host(new MinecraftServer(gameDir));
		host.server.start();
		return host;
	}

	/** The UUID an offline-mode server gives a name. */
	public static UUID offlineId(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	/** The player who plays on the stand-in client joins. */
	public class_3222 joinWithClient(String name, int opLevel) {
		return server.join(new GameProfile(offlineId(name), name), opLevel, client::connect);
	}

	/** Another player joins from a client without the mod; the connected client sees them. */
	public class_3222 join(String name, int opLevel) {
		GameProfile profile = new GameProfile(offlineId(name), name);
		class_3222 p = server.join(profile, opLevel, q -> { });
		if (client.field_1687 != null) client.see(profile);
		return p;
	}
}
