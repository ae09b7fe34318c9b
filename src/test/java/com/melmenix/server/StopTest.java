/*
 * The server stopping closes the store (here the Mongo client, which refuses work afterwards);
 * a server started again in the same process gets a new, working store.
 */
package com.melmenix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import host.Game;
import host.MongoStandIn;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;

class StopTest {
	@TempDir Path dir;

	@Test
	void stoppingTheServerClosesTheStore() throws Exception {
		Game game = Game.start(dir, "{\"mongoUri\":\"" + MongoStandIn.start(0) + "\"}", true);
		TcStore.Backend before = TcServer.store();
		before.season();
		game.host.server.stop();
		assertThrows(IllegalStateException.class, before::season);
		// The game starts a server again in the same process: the store opens anew and works.
		new MinecraftServer(dir).start();
		TcServer.store().setSeason("S2");
		assertEquals("S2", TcServer.store().season());
	}
}
