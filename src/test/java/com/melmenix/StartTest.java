/*
 * Start, and the licence gate without a key: the mod starts in the stand-in host, writes
 * config.json with every field (serverId generated, the old default ranks and bioMax 60
 * migrated), loads the word list, and without server.key stays disabled, so /melmenix is unknown.
 */
package com.melmenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melmenix.server.ServerKey;
import com.melmenix.server.WordFilter;

import host.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
	@TempDir static Path dir;
	static Game game;

	@BeforeAll
	static void boot() throws Exception {
		Files.createDirectories(dir.resolve("config/melmenix"));
		Files.writeString(dir.resolve("config/melmenix/words.txt"), "# blocked\nbadword\n\nvery rude\n");
		game = Game.start(dir, "{\"ranks\":[\"treinador\",\"mestre\",\"heroi\",\"ancestral\"],\"bioMax\":60}", false);
	}

	@Test
	void startWritesEveryConfigFieldAndLoadsTheWordList() throws Exception {
		JsonObject c = JsonParser.parseString(Files.readString(dir.resolve("config/melmenix/config.json"))).getAsJsonObject();
		assertEquals(List.of("serverId", "mongoUri", "database", "season", "ranks", "bioMax", "auraCurrency"), new ArrayList<>(c.keySet()));
		assertTrue(c.get("serverId").getAsString().matches("[0-9a-f]{8}"));
		assertEquals(16, c.getAsJsonArray("ranks").size());
		assertEquals(120, c.get("bioMax").getAsInt());
		assertTrue(WordFilter.blocked("what a VERY  rude thing".replace("  ", " ")));
	}

	@Test
	void withoutServerKeyTheModStaysDisabled() {
		assertFalse(ServerKey.ok());
		List<class_2561> out = new ArrayList<>();
		game.console("melmenix", out);
		game.command(game.player, "cartas");
		assertTrue(out.get(0).getString().startsWith("Unknown or incomplete command"));
		assertTrue(Game.chat(game.player).get(0).startsWith("Unknown or incomplete command"));
	}
}
