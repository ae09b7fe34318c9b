/*
 * The local store's rules: a broken profiles.json is never overwritten; touch keeps the earliest
 * first join and the latest join and leave; badges are one bit per gym.
 */
package com.melmenix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalBackendTest {
	@TempDir Path dir;

	@Test
	void brokenProfilesFileIsNeverOverwritten() throws Exception {
		// The config folder goes into this test's temp folder, where a cut-off JSON file is
		// written.
		FabricLoader.getInstance().setGameDir(dir);
		Files.createDirectories(TcConfig.dir());
		Path file = TcConfig.dir().resolve("profiles.json");
		Files.writeString(file, "{\"broken\": [");
		// Both TcStore.init and a new LocalBackend throw IllegalStateException, and the file keeps
		// its exact text.
		assertThrows(IllegalStateException.class, TcStore::init);
		assertThrows(IllegalStateException.class, LocalBackend::new);
		assertEquals("{\"broken\": [", Files.readString(file));
	}

	@Test
	void touchKeepsEarliestFirstJoinLatestJoinAndLeaveAndBadgesAreBits() throws Exception {
		FabricLoader.getInstance().setGameDir(dir.resolve("b"));
		LocalBackend store = new LocalBackend();
		UUID id = UUID.randomUUID();
		store.touch(List.of(new TcStore.Touch(id, "Ash", 0, 100, 1000, 0)));
		// Third fields 0, 500, 300 end at 300, fifth fields 1000, 900, 0 at 1000, sixth fields 0,
		// 1200, 1100 at 1200; the empty names leave Ash.
		store.touch(List.of(new TcStore.Touch(id, "", 500, -1, 900, 1200), new TcStore.Touch(id, "", 300, 50, 0, 1100)));
		// A new LocalBackend reads the saved file, so these values were written to disk.
		TcStore.Profile p = new LocalBackend().get(id);
		assertEquals("Ash", p.name);
		assertEquals(300, p.firstJoin);
		assertEquals(1000, p.lastJoin);
		assertEquals(1200, p.lastLeave);
		// Gym n sets bit n - 1: gyms 1 and 3 give 1 + 4 = 5; clearing 1 and setting 8 gives 4 +
		// 128 = 132.
		store.setBadge(id, "1", 1, true);
		store.setBadge(id, "1", 3, true);
		assertEquals(5, (int) store.get(id).badges.get("1"));
		store.setBadge(id, "1", 1, false);
		store.setBadge(id, "1", 8, true);
		assertEquals(132, (int) store.get(id).badges.get("1"));
	}
}
