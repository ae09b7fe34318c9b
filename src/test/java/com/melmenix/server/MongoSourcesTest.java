/*
 * MongoBackend.tryCreate's sources in their order: config.json's mongoUri, then Cobblemon's
 * main.json only when it stores with mongodb, then the CobblemonBank config; with none, no Mongo.
 */
package com.melmenix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import host.MongoStandIn;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each pick works in its own subfolder of dir, so config files from one case never reach the next.
 */
class MongoSourcesTest {
	@TempDir Path dir;

	/** A fresh game folder with these config files; gives what tryCreate picks. */
	private String pick(String name, String config, String mainJson, String bankJson) throws Exception {
		Path game = dir.resolve(name);
		FabricLoader.getInstance().setGameDir(game);
		Path cfg = game.resolve("config");
		Files.createDirectories(cfg.resolve("melmenix"));
		Files.createDirectories(cfg.resolve("cobblemon"));
		Files.createDirectories(cfg.resolve("cobblemonbank"));
		// The mod's config.json is always written, while main.json and the bank config are written
		// only when given, so null means that file is absent.
		Files.writeString(cfg.resolve("melmenix/config.json"), config);
		if (mainJson != null) Files.writeString(cfg.resolve("cobblemon/main.json"), mainJson);
		if (bankJson != null) Files.writeString(cfg.resolve("cobblemonbank/config.json"), bankJson);
		// The config is loaded before tryCreate, which reads the loaded values together with the
		// files.
		TcConfig.load();
		MongoBackend b = MongoBackend.tryCreate();
		// A null means no source gave a Mongo address. Otherwise the backend is closed before
		// describe, so no client stays open, and the described database name shows which source
		// won.
		if (b == null) return null;
		b.close();
		return b.describe();
	}

	@Test
	void sourcesAreTriedInOrder() throws Exception {
		String uri = MongoStandIn.start(0);
		String main = "{\"storageFormat\":\"MongoDB\",\"mongoDBConnectionString\":\"" + uri + "\",\"mongoDBDatabaseName\":\"cobble\"}";
		String bank = "{\"mongoConnectionString\":\"" + uri + "\",\"databaseName\":\"bank\"}";
		assertEquals("MongoDB database 'net' (shared by the network)",
				pick("a", "{\"mongoUri\":\"" + uri + "\",\"database\":\"net\"}", main, bank));
		assertEquals("MongoDB database 'cobble' (shared by the network)", pick("b", "{}", main, bank));
		// The database set in config.json replaces main.json's name, even though the address comes
		// from main.json.
		assertEquals("MongoDB database 'net' (shared by the network)", pick("c", "{\"database\":\"net\"}", main, bank));
		assertEquals("MongoDB database 'bank' (shared by the network)",
				pick("d", "{}", main.replace("MongoDB\"", "nbt\""), bank));
		assertEquals("MongoDB database 'melmenix' (shared by the network)",
				pick("e", "{}", null, "{\"mongoConnectionString\":\"" + uri + "\"}"));
		// With main.json skipped and no bank config, there is no Mongo backend.
		assertNull(pick("f", "{}", main.replace("MongoDB\"", "nbt\""), null));
	}
}
