/*
 * Mail jobs on the MongoDB replacement: letters sent and handled through the mailbox
 * payloads of the connected client, /cartas typed by players, and the notices players get in chat.
 */
package com.melmenix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmenix.client.CardScreen;
import com.melmenix.client.ClientState;
import com.melmenix.net.TcPackets;

import host.Game;
import host.MongoStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tests share one server and client; every mailbox payload carries a fresh seq, so its reply
 * can be told apart.
 */
class MailJobsTest {
	@TempDir static Path dir;
	static Game game;
	static class_3222 misty;
	static UUID ash, mistyId;
	static int seq = 1000;

	@BeforeAll
	static void boot() throws Exception {
		Files.createDirectories(dir.resolve("config/melmenix"));
		// The blocked word that the FEIO letter hits.
		Files.writeString(dir.resolve("config/melmenix/words.txt"), "feio\n");
		game = Game.start(dir, "{\"mongoUri\":\"" + MongoStandIn.start(0) + "\"}", true);
		misty = game.host.join("Misty", 0);
		ash = game.player.method_5667();
		mistyId = misty.method_5667();
		// Waits until the store holds both profiles; an exception while it starts counts as not
		// yet.
		game.await(() -> profile(mistyId) && profile(ash));
	}

	static boolean profile(UUID id) {
		try { return TcServer.store().get(id) != null; } catch (Exception e) { return false; }
	}

	/** Sends a mailbox payload (after the 60 ms packet pause) and waits for its reply. */
	static TcPackets.MailBox mail(int s, class_8710 payload) {
		// 150 ms clears the server's 60 ms pause between mailbox packets.
		try { Thread.sleep(150); } catch (InterruptedException e) { throw new IllegalStateException(e); }
		ClientPlayNetworking.send(payload);
		// Waits for the reply with this seq; one to an earlier payload has a lower seq and does
		// not end the wait.
		game.await(() -> ClientState.mailBox != null && ClientState.mailBox.seq() == s);
		return ClientState.mailBox;
	}

	static TcPackets.MailBox send(String to, String text) {
		int s = ++seq;
		return mail(s, new TcPackets.MailAction(s, "send", to, text));
	}

	static TcPackets.MailBox act(String type, String a) {
		int s = ++seq;
		return mail(s, new TcPackets.MailAction(s, type, a, ""));
	}

	@Test
	void sendRefusesInOrderThenDeliversAndNotifiesTheRecipient() throws Exception {
		assertTrue(TcStore.get() instanceof MongoBackend);
		// Refusals come in order: whitespace-only text before a missing recipient, then an unknown
		// name, then oneself, where "ash" matches Ash regardless of case.
		assertEquals("Escreva uma mensagem.", send("", " \n ").message());
		assertEquals("Diga para quem é a mensagem.", send("", "oi").message());
		assertEquals("Jogador desconhecido: Nobody", send("Nobody", "oi").message());
		assertEquals("Você não pode enviar mensagem para si mesmo.", send("ash", "oi").message());
		// Blocked words match regardless of case, so FEIO hits feio.
		assertEquals("Mensagem não permitida.", send("Misty", "que FEIO isso").message());
		TcServer.store().mailSetClosed(mistyId, true);
		assertEquals("Misty não está recebendo mensagens.", send("misty", "oi").message());
		TcServer.store().mailSetClosed(mistyId, false);
		// An unread letter from Ash blocks another; marking it read by its sender:recipient id
		// lifts the block.
		TcServer.store().mailSend(ash, "Ash", mistyId, "antes");
		TcPackets.MailBox pending = send("Misty", "de novo");
		assertFalse(pending.ok());
		assertEquals("Essa pessoa já tem uma mensagem sua não lida, não é possível enviar outra.", pending.message());
		TcServer.store().mailMarkRead(mistyId, ash + ":" + mistyId);

		int chatBefore = misty.chat().size();
		// Spaces and the tab collapse to one space, outer spaces go and § is dropped, giving "Olá
		// Misty!".
		TcPackets.MailBox sent = send("misty", "  Olá \t Misty§!  ");
		assertTrue(sent.ok());
		assertEquals("Mensagem enviada para Misty.", sent.message());
		assertEquals("Olá Misty!", TcServer.store().mailInbox(mistyId, 10).get(0).text());
		game.await(() -> misty.chat().size() > chatBefore);
		class_2561 notice = misty.chat().get(chatBefore);
		assertEquals("Você recebeu uma mensagem de Ash. [Abrir correio]", notice.getString());
		// The notice's first child runs /cartas when clicked.
		assertEquals("/cartas", notice.method_10855().get(0).method_10866().method_10970().method_10844());
		// A send right after a delivered letter gets the wait message.
		assertEquals("Aguarde alguns segundos para enviar outra mensagem.", send("Misty", "mais").message());
	}

	@Test
	void ownMailboxReadsDeletesAndClosesAndThrottlesPackets() throws Exception {
		TcServer.store().mailSend(mistyId, "Misty", ash, "carta para Ash");
		// Letter ids join sender and recipient ids with a colon.
		String id = mistyId + ":" + ash;
		int s = ++seq;
		TcPackets.MailBox box = mail(s, new TcPackets.RequestMail(s, ""));
		assertTrue(box.ok() && !box.mod());
		assertEquals("Ash", box.owner());
		assertEquals(1, box.unread());
		assertEquals("carta para Ash", box.items().get(0).text());
		// Reading sets the read flag and takes unread from 1 to 0.
		box = act("read", id);
		assertTrue(box.items().get(0).read());
		assertEquals(0, box.unread());
		box = act("delete", id);
		assertEquals("Mensagem apagada.", box.message());
		assertTrue(box.items().isEmpty());
		// "1" closes the box and "0" opens it again.
		box = act("closed", "1");
		assertTrue(box.closed());
		assertEquals("Caixa fechada: ninguém pode enviar mensagens para você.", box.message());
		assertEquals("Caixa aberta: você volta a receber mensagens.", act("closed", "0").message());

		Thread.sleep(150);
		// Sent back to back, the second request comes within 60 ms of the first and gets no reply,
		// so after 200 ms the last reply still carries first.
		int first = ++seq, second = ++seq;
		ClientPlayNetworking.send(new TcPackets.RequestMail(first, ""));
		ClientPlayNetworking.send(new TcPackets.RequestMail(second, ""));
		game.await(() -> ClientState.mailBox.seq() == first);
		game.settle(200);
		assertEquals(first, ClientState.mailBox.seq());
	}

	@Test
	void cartasOpensOwnOrModeratedMailboxAndModeratorDeletes() throws Exception {
		TcServer.store().mailSend(UUID.randomUUID(), "Brock", mistyId, "para a Misty");
		Thread.sleep(150);
		game.command(game.player, "cartas Misty");
		// Waits for a moderated mailbox reply, not just the screen.
		game.await(() -> game.client().field_1755 instanceof CardScreen
				&& ClientState.mailBox != null && ClientState.mailBox.mod());
		TcPackets.MailBox box = ClientState.mailBox;
		assertEquals("Misty", box.owner());
		// This view shows 0 unread although Brock's letter to Misty was never read.
		assertEquals(0, box.unread());
		String id = box.items().stream().filter(e -> e.text().equals("para a Misty")).findFirst().orElseThrow().id();
		assertEquals("Mensagem apagada (moderação).", act("admin_delete", id).message());
		assertTrue(TcServer.store().mailInbox(mistyId, 100).stream().noneMatch(e -> e.id().equals(id)));

		class_3222 rookie = game.host.join("Rookie", 0);
		game.command(rookie, "cartas Misty");
		game.await(() -> !rookie.chat().isEmpty());
		// For Rookie the same command ends in an Incorrect argument error in chat.
		assertTrue(rookie.chat().get(0).getString().startsWith("Incorrect argument for command"));
		game.client().method_1507(null);
		Thread.sleep(150);
		game.command(game.player, "cartas");
		game.await(() -> game.client().field_1755 instanceof CardScreen && !ClientState.mailBox.mod());
		assertEquals("Ash", ClientState.mailBox.owner());
	}

	@Test
	void joinTellsOfUnreadLettersWithALinkToTheMailbox() throws Exception {
		class_3222 gary = game.host.join("Gary", 0);
		UUID garyId = gary.method_5667();
		game.await(() -> profile(garyId));
		TcServer.store().mailSend(ash, "Ash", garyId, "oi Gary");
		// Gary gets the letter while online; after rejoining, his first chat line counts unread
		// letters and links to /cartas.
		game.host.server.disconnect(gary);
		class_3222 back = game.host.join("Gary", 0);
		game.await(() -> !back.chat().isEmpty());
		class_2561 line = back.chat().get(0);
		assertEquals("Você tem 1 mensagem no correio. [Abrir correio]", line.getString());
		assertEquals("/cartas", line.method_10855().get(0).method_10866().method_10970().method_10844());
	}
}
