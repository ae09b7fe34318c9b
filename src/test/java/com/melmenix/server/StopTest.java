/*
 * J17: the server stopping closes the store (here the Mongo client, which refuses work afterwards).
 */
package com.melmenix.server;

import static org.junit.jupiter.api.Assertions.assertThrows;

import host.Game;
import host.MongoStandIn;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StopTest {
	@TempDir Path dir;

	@Test
	void stoppingTheServerClosesTheStore() throws Exception {
		Game game = Game.start(dir, "{\"mongoUri\":\"" + MongoStandIn.start(0) + "\"}", true);
		TcServer.store().season();
		game.host.server.stop();
		assertThrows(IllegalStateException.class, () -> TcStore.get().season());
	}
}
