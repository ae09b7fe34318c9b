/*
 * The mail page and the moderator's delete in the stand-in client on the MongoDB replacement:
 * the list, reader, reply, delete, compose and box toggle, its local checks and the server's
 * verdicts, and the moderation view's delete.
 */
package com.melmenix.client;

import static host.Game.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmenix.server.TcStoreAccess;

import host.Game;
import host.Host;
import host.MongoStandIn;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MailPageTest {
	private static final int WHITE = 0xFFE8ECF3, MUTED = 0xFF8D97A8;
	@TempDir static Path dir;
	static Game game;
	static UUID ash = Host.offlineId("Ash"), misty = Host.offlineId("Misty");

	@BeforeAll
	static void boot() throws Exception {
		game = Game.start(dir, "{\"mongoUri\":\"" + MongoStandIn.start(0) + "\"}", true);
		game.host.join("Misty", 0);
		game.await(() -> { try { return TcStoreAccess.known("Misty") && TcStoreAccess.known("Ash"); } catch (Exception e) { return false; } });
		for (int i = 1; i <= 8; i++) {
			TcStoreAccess.mail(UUID.randomUUID(), "S" + i, ash, "letter " + i);
			Thread.sleep(3);
		}
		TcStoreAccess.mail(misty, "Misty", ash, "Oi Ash");
		TcStoreAccess.mail(Host.offlineId("Brock"), "Brock", misty, "Para a Misty");
	}

	static class_332 openMail() {
		pause();
		game.client().method_1507(null);
		game.command(game.player, "cartas");
		return game.awaitText("New letter");
	}

	/** A player's pause between two clicks (the server drops mailbox packets under 60 ms apart). */
	static class_332 pause() { return game.settle(150); }

	static String counter(class_332 f) { return texts(f).stream().filter(t -> t.endsWith("/500")).findFirst().orElse(""); }

	@Test
	@Order(1)
	void composeChecksLocallyKeepsARefusedLetterAndFiltersWhatIsTyped() {
		class_332 f = openMail();
		game.click(f, "New letter");
		f = game.client().frame();
		game.click(f, "Send");
		game.awaitText("Say who the letter is for.");
		game.client().type("Nobody");
		game.client().key(258, 0);
		game.client().type("a§b\u0007c");
		game.client().field_1774.method_1455("x\ny");
		game.client().key(86, 2);
		f = pause();
		assertEquals("6/500", counter(f));
		assertTrue(texts(f).contains("Nobody"));
		game.click(f, "Send");
		f = game.awaitText("Jogador desconhecido: Nobody");
		assertEquals("6/500", counter(f));
		assertTrue(texts(f).stream().anyMatch(t -> t.startsWith("abcx y")));
		game.client().key(256, 0);
		f = game.awaitText("New letter");
		game.click(f, "New letter");
		game.client().type("Misty");
		game.client().key(257, 0);
		game.click(game.client().frame(), "Send");
		game.awaitText("Write a letter first.");
		game.client().field_1774.method_1455("z".repeat(600));
		game.client().key(86, 2);
		game.client().type("w");
		assertEquals("500/500", counter(game.client().frame()));
		game.client().key(256, 0);
	}

	@Test
	@Order(2)
	void listReaderReplyDeleteAndBoxToggle() throws Exception {
		class_332 f = openMail();
		f = game.awaitText("9 unread");
		assertTrue(texts(f).contains("1-7 / 9"));
		assertEquals(WHITE, Game.find(f, "Misty").color());
		game.client().scroll(-1);
		game.client().scroll(-1);
		game.awaitText("3-9 / 9");
		game.client().scroll(1);
		game.client().scroll(1);
		game.awaitText("1-7 / 9");
		game.click(pause(), "Misty");
		f = game.awaitText("From Misty");
		assertTrue(texts(f).contains("Oi Ash"));
		game.click(f, "Reply");
		f = game.client().frame();
		assertTrue(texts(f).contains("Misty"));
		game.client().type("Oi Misty");
		game.click(pause(), "Send");
		f = game.awaitText("Mensagem enviada para Misty.");
		assertTrue(texts(f).contains("8 unread"));
		assertEquals(MUTED, Game.find(f, "Misty").color());
		assertEquals("Oi Misty", TcStoreAccess.inbox(misty).stream().filter(m -> m.fromName().equals("Ash")).findFirst().orElseThrow().text());

		game.click(pause(), "S8");
		game.awaitText("From S8");
		game.click(pause(), "Delete");
		game.awaitText("Mensagem apagada.");
		game.awaitText("1-7 / 8");
		game.click(pause(), "Mailbox: open");
		game.awaitText("Mailbox: closed");
		game.click(pause(), "Mailbox: closed");
		game.awaitText("Mailbox: open");
	}

	@Test
	@Order(3)
	void moderatorReadsAndDeletesAnotherPlayersLetter() throws Exception {
		pause();
		game.client().method_1507(null);
		game.command(game.player, "cartas Misty");
		class_332 f = game.awaitText("Mailbox of Misty (moderation)");
		assertFalse(texts(f).contains("New letter"));
		game.click(f, "Brock");
		f = game.awaitText("From Brock");
		assertFalse(texts(f).contains("Reply"));
		game.click(pause(), "Delete");
		f = game.awaitText("Mensagem apagada (moderação).");
		assertFalse(texts(f).contains("Brock"));
		assertTrue(texts(f).contains("Mailbox of Misty (moderation)"));
		assertTrue(TcStoreAccess.inbox(misty).stream().noneMatch(m -> m.fromName().equals("Brock")));
	}
}
