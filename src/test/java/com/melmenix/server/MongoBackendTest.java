/*
 * The Mongo store's rules on the MongoDB replacement: touch keeps the earliest first join, the
 * latest join and leave, and play time per server; mailSend refuses in the order unknown, closed,
 * full, pending and replaces a read letter; read and delete act only for the owner; the season
 * defaults to "1".
 */
package com.melmenix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.MongoStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * All tests share one store opened once for the class, so each test uses fresh random UUIDs to
 * keep its profiles and letters apart from the others'.
 */
class MongoBackendTest {
	@TempDir static Path dir;
	static MongoBackend store;

	@BeforeAll
	static void open() throws Exception {
		// The game folder points at the temporary directory before TcConfig.dir() is taken from
		// it, so the config is written and read there.
		FabricLoader.getInstance().setGameDir(dir);
		Files.createDirectories(TcConfig.dir());
		// The serverId written here, "s1", is the key that p.played is read under in the touch
		// test.
		Files.writeString(TcConfig.dir().resolve("config.json"), "{\"serverId\":\"s1\",\"mongoUri\":\"" + MongoStandIn.start(0) + "\"}");
		// The config must be loaded before tryCreate, which takes its Mongo address from it.
		TcConfig.load();
		store = MongoBackend.tryCreate();
	}

	@Test
	void touchKeepsEarliestFirstJoinLatestJoinAndLeaveAndPlayPerServer() {
		UUID id = UUID.randomUUID();
		// The third argument ends in firstJoin: 500, then 300, then 800 gives 300, the smallest.
		// The fourth gives play time: 100, then 250, then -1 gives 250, so a value replaces the
		// stored one rather than adding to it (that would give 350), and -1 leaves it as it is.
		store.touch(List.of(new TcStore.Touch(id, "Ash", 500, 100, 1000, 0)));
		store.touch(List.of(new TcStore.Touch(id, "", 300, 250, 900, 1200), new TcStore.Touch(id, "", 800, -1, 0, 1100)));
		TcStore.Profile p = store.get(id);
		assertEquals("Ash", p.name);
		assertEquals(300, p.firstJoin);
		assertEquals(1000, p.lastJoin);
		assertEquals(1200, p.lastLeave);
		assertEquals(250L, p.played.get("s1"));
		// The name lookup ignores case: "ASH" finds the profile stored as "Ash".
		assertEquals(id, store.findByName("ASH"));
		// A profile touched with an empty name must not be found by the empty name.
		store.touch(List.of(new TcStore.Touch(UUID.randomUUID(), "", 0, -1, 0, 0)));
		assertNull(store.findByName(""));
	}

	@Test
	void mailSendRefusesUnknownClosedFullPendingInThatOrderAndReplacesARead() {
		UUID from = UUID.randomUUID(), to = UUID.randomUUID();
		assertEquals("unknown", store.mailSend(from, "A", to, "x"));
		// Even an empty bio gives the recipient a stored profile, and that is enough for the next
		// send to get past "unknown".
		store.setBio(to, "");
		assertNull(store.mailSend(from, "A", to, "first"));
		// These 99 letters from other senders plus "first" make 100 unread, which fills the inbox.
		for (int i = 0; i < 99; i++) store.mailSend(UUID.randomUUID(), "S" + i, to, "spam");
		assertEquals(100, store.mailUnread(to));
		// The inbox is full and closed at once, and "closed" wins, so closed is checked before
		// full.
		store.mailSetClosed(to, true);
		assertEquals("closed", store.mailSend(from, "A", to, "x"));
		store.mailSetClosed(to, false);
		assertEquals("full", store.mailSend(from, "A", to, "x"));
		// Deleting one spam letter frees a slot, so the refusal that remains is "pending": the
		// unread letter from the same sender.
		store.mailDelete(to, store.mailInbox(to, 100).stream().filter(m -> m.fromName().startsWith("S")).findFirst().orElseThrow().id());
		assertEquals("pending", store.mailSend(from, "A", to, "x"));
		// A letter's id is "from:to", so each sender has one letter per recipient, and marking it
		// read lets the next send replace it.
		assertTrue(store.mailMarkRead(to, from + ":" + to));
		assertNull(store.mailSend(from, "A", to, "second"));
		TcStore.MailMsg m = store.mailInbox(to, 100).stream().filter(x -> x.from().equals(from)).findFirst().orElseThrow();
		assertEquals("second", m.text());
		assertFalse(m.read());
	}

	@Test
	void readAndDeleteActOnlyForTheOwnerAndSeasonDefaultsToOne() {
		UUID from = UUID.randomUUID(), to = UUID.randomUUID(), other = UUID.randomUUID();
		store.setBio(to, "");
		store.mailSend(from, "A", to, "hello");
		String id = from + ":" + to;
		// Someone who does not own the letter can neither mark it read nor delete it, even with
		// the right id.
		assertFalse(store.mailMarkRead(other, id));
		assertFalse(store.mailDelete(other, id));
		assertTrue(store.mailMarkRead(to, id));
		// A second mark-read answers false because the letter is already read.
		assertFalse(store.mailMarkRead(to, id));
		assertTrue(store.mailDelete(to, id));
		assertTrue(store.mailInbox(to, 10).isEmpty());

		// No other test in this class sets the season, so "1" here is the default.
		assertEquals("1", store.season());
		store.setSeason("S2");
		assertEquals("S2", store.season());
	}
}
