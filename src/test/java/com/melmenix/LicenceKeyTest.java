/*
 * The licence gate with a key: on the local store, which knows no licence, a server.key still leaves the mod
 * disabled, and its payloads are ignored.
 */
package com.melmenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmenix.client.ClientState;
import com.melmenix.net.TcPackets;
import com.melmenix.server.ServerKey;

import host.Game;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenceKeyTest {
	@TempDir Path dir;

	@Test
	void aKeyTheLocalStoreCannotConfirmKeepsTheModDisabled() throws Exception {
		Files.createDirectories(dir.resolve("config/melmenix"));
		Files.writeString(dir.resolve("config/melmenix/server.key"), "# this server\nsome-key\n");
		Game game = Game.start(dir, null, false);
		assertFalse(ServerKey.ok());
		ClientPlayNetworking.send(new TcPackets.RequestCard(1, ""));
		game.settle(300);
		assertEquals(0, ClientState.cardStamp);
		game.command(game.player, "melmenix");
		assertTrue(Game.chat(game.player).get(0).startsWith("Unknown or incomplete command"));
	}
}
