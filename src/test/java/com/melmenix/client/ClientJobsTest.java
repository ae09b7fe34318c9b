/*
 * Client jobs in the stand-in client, connected to the server side in the same JVM on the
 * MongoDB replacement: commands, clicks at places on the screen, keys, typed characters, scrolls
 * and drags, read back from what the screens draw and what the server stores.
 */
package com.melmenix.client;

import static host.Game.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.guilds.api.GuildsApi;
import com.guilds.client.GuildScreen;
import com.melmenix.net.TcPackets;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.arguments.StringArgumentType;

import host.Game;
import host.Host;
import host.MongoStandIn;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_490;
import net.minecraft.class_745;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * All tests share one booted server, one client and one stored profile for Ash, so a test may
 * start on whatever screen, card page or profile values an earlier test left; openCard and toAbout
 * first reach a known screen before going on.
 */
class ClientJobsTest {
	@TempDir static Path dir;
	static Game game;
	static class_3222 misty;
	static UUID ash = Host.offlineId("Ash");
	/**
	 * Frame drawn in boot while the server had no channel for this client; the page-cycling test
	 * reads its notice text later.
	 */
	static class_332 outdated;
	/**
	 * Names received by the /mercado pokemon command that boot registers, so a test can see that
	 * the command ran and for which player.
	 */
	static final List<String> market = new ArrayList<>();
	static Pokemon sparky;

	@BeforeAll
	static void boot() throws Exception {
		game = Game.boot(dir, "{\"mongoUri\":\"" + MongoStandIn.start(0) + "\"}", true);
		// Before the client connects, the server has no channel for it: the card says so.
		game.client().method_1507(new CardScreen());
		// Kept in outdated so a later test can read the notice drawn before Ash joins with the
		// client.
		outdated = game.client().frame();
		game.player = game.host.joinWithClient("Ash", 4);
		misty = game.host.join("Misty", 0);
		// Registers a /mercado pokemon <name> command whose only effect is adding name to market;
		// the profile plates test waits for "Ash" to appear there.
		game.host.server.dispatcher().register(LiteralArgumentBuilder.<class_2168>literal("mercado")
				.then(LiteralArgumentBuilder.<class_2168>literal("pokemon").then(net.minecraft.class_2170.method_9244("name", StringArgumentType.word())
						.executes(ctx -> { market.add(StringArgumentType.getString(ctx, "name")); return 1; }))));
		// Pikachu gets two forms, and only the Alola form carries the alolan aspect, which later
		// shows up in the drawn model's description.
		Species pikachu = new Species(class_2960.method_60655("cobblemon", "pikachu"), "Pikachu",
				List.of(new FormData("Normal", List.of()), new FormData("Alola", List.of("alolan"))));
		PokemonSpecies.INSTANCE.register(pikachu);
		var reg = game.host.server.method_30611();
		// Sparky is a level 25 Alola Pikachu with the shiny flag and aspect and a nickname; it
		// fills party slot 0, the entry the favourite picker lists first.
		sparky = new Pokemon(pikachu, pikachu.getFormByName("Alola"), 25, true, class_2561.method_43470("Sparky"), Set.of("shiny"));
		Cobblemon.INSTANCE.getStorage().getParty(ash, reg).set(0, sparky);
		// The first box gets a level 3 Pikachu and the second box is renamed Favs with a level 7
		// one, so the picker has three sources: Party, Box 1 and Favs.
		var boxes = Cobblemon.INSTANCE.getStorage().getPC(ash, reg).getBoxes();
		boxes.get(0).set(0, new Pokemon(pikachu, pikachu.getStandardForm(), 3, false, null, Set.of()));
		boxes.get(1).setName("Favs");
		boxes.get(1).set(0, new Pokemon(pikachu, pikachu.getStandardForm(), 7, false, null, Set.of()));
		// Guild values read back by the guild page test: tag PT, name Pallet, role Leader, 3
		// members and the description.
		GuildsApi.join(ash, new GuildsApi.Guild("Pallet", "PT", "Leader", "Ash", "", "We train.", 3));
		// Waits until the store knows Misty by name, since the search and /cartas Misty steps look
		// her up; an exception while the store starts counts as not yet.
		game.await(() -> { try { return com.melmenix.server.TcStoreAccess.known("Misty"); } catch (Exception e) { return false; } });
	}

	/** Clicks at a place of the card's 640x400 layout (the card sits at 228,116 at scale 0.62 in 854x480). */
	static void at(double lx, double ly) { game.client().click(228 + lx * 0.62f + 0.3, 116 + ly * 0.62f + 0.3); }

	/** Runs frames until this trainer's card has arrived and been drawn; gives the next frame. */
	static class_332 cardOf(String name) {
		// Both found() and the name must match, so a not-found reply or an earlier trainer's card
		// still on screen keeps the wait going.
		game.await(() -> ClientState.card != null && ClientState.card.found() && ClientState.card.name().equals(name));
		return game.client().frame();
	}

	/** /melmenix, then the own card (after the 80 ms request pause). */
	static CardScreen openCard() {
		// 150 ms of frames first, so this command's card request does not come within 80 ms of a
		// request from the previous test.
		game.settle(150);
		// The screen is reset first, so field_1755 being a CardScreen afterwards can only come
		// from this command.
		game.client().method_1507(null);
		game.command(game.player, "melmenix");
		game.await(() -> game.client().field_1755 instanceof CardScreen);
		cardOf("Ash");
		return (CardScreen) game.client().field_1755;
	}

	@Test
	void openCardOpensThePageAndNickItCarries() {
		openCard();
		game.awaitText("Profile  1/3");
		// With a name, /cartas opens that player's mailbox in the moderation view, shown by its
		// title.
		game.command(game.player, "cartas Misty");
		game.awaitText("Mailbox of Misty (moderation)");
	}

	@Test
	void shiftRightClickOpensThatPlayersCardOncePerHalfSecond() throws Exception {
		game.client().method_1507(null);
		class_745 target = (class_745) game.client().field_1687.players.stream()
				.filter(p -> p.method_7334().getName().equals("Misty")).findFirst().orElseThrow();
		// Half a second passes first, so a card opened earlier no longer falls inside the
		// once-per-half-second window.
		Thread.sleep(500);
		// The use gives field_5811 without sneaking and again when sneaking with a stick in hand;
		// only sneaking with an empty hand gives field_5812.
		assertEquals(class_1269.field_5811, game.client().useEntity(target));
		game.client().field_1724.method_5660(true);
		game.client().field_1724.setMainHand(new class_1799("minecraft:stick", 1));
		assertEquals(class_1269.field_5811, game.client().useEntity(target));
		game.client().field_1724.setMainHand(class_1799.field_8037);
		assertEquals(class_1269.field_5812, game.client().useEntity(target));
		var first = game.client().field_1755;
		// A second use inside the half second still gives field_5812, but the screen object stays
		// the same one.
		assertEquals(class_1269.field_5812, game.client().useEntity(target));
		assertSame(first, game.client().field_1755);
		game.client().field_1724.method_5660(false);
		// The card that did open must belong to Misty, the player used.
		cardOf("Misty");
	}

	@Test
	void inventoryButtonsOpenTheCardItsMailAndGuilds() {
		// The three buttons sit at x 349, 375 and 401 on y 137, 26 apart; each click lands 5 px
		// inside one, in the icon order asserted.
		game.client().method_1507(new class_490(game.client().field_1724));
		class_332 f = game.client().frame();
		List<String> icons = f.drawn().stream().filter(d -> d.kind().equals("texture")).map(d -> d.what()).toList();
		assertEquals(List.of("melmenix:textures/gui/inv_card.png", "melmenix:textures/gui/inv_mail.png", "melmenix:textures/gui/inv_guild.png"), icons);
		game.client().click(349 + 5, 137 + 5);
		assertTrue(game.client().field_1755 instanceof CardScreen);
		game.client().method_1507(new class_490(game.client().field_1724));
		game.client().click(349 + 26 + 5, 137 + 5);
		game.awaitText("New letter");
		game.client().method_1507(new class_490(game.client().field_1724));
		game.client().click(349 + 52 + 5, 137 + 5);
		assertTrue(game.client().field_1755 instanceof GuildScreen);
	}

	static TcPackets.CardData cardData() { return ClientState.card; }

	@Test
	void profilePageShowsTheTrainerAndTheModelTurnsOnDrag() {
		var eco = net.impactdev.impactor.api.economy.EconomyService.instance();
		// 1234567.9 must show as ₽1,234,567: the fraction is cut, not rounded, and thousands are
		// grouped.
		eco.setBalance(eco.currencies().primary(), ash, new java.math.BigDecimal("1234567.9"));
		// mestre with weight 10 is Ash's only group, so it becomes the rank, drawn uppercase as
		// MESTRE.
		net.luckperms.api.LuckPermsStandIn.group("mestre", 10);
		net.luckperms.api.LuckPermsStandIn.member(ash, "mestre");
		openCard();
		class_332 f = cardOf("Ash");
		List<String> t = texts(f);
		assertEquals("₽1,234,567", t.get(t.indexOf("Money") + 1));
		assertEquals("Online", t.get(t.indexOf("Last login") + 1));
		assertTrue(t.contains("MESTRE"));
		assertTrue(f.drawn().stream().anyMatch(d -> d.kind().equals("entity") && d.what().equals("Ash")));
		// at(500, 200) presses on the trainer model; a drag is taken while the press lasts and
		// refused after release.
		at(500, 200);
		assertTrue(game.client().drag(0, 0, 30, 0));
		game.client().release(0, 0);
		assertFalse(game.client().drag(0, 0, 30, 0));
	}

	@Test
	void arrowsCycleTheCardPagesAndTheHeaderAndMeNavigate() {
		assertTrue(texts(outdated).contains("This server does not have the Trainer Card, or runs another version."));
		openCard();
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			// at(337, 358) lands at screen 228 + 337 * 0.62 + 0.3 = 437.24 and 116 + 358 * 0.62 +
			// 0.3 = 338.26; each click moves one page forward and the third wraps from 3/3 to 1/3.
			at(337, 358);
			seen.add(texts(game.client().frame()).stream().filter(x -> x.endsWith("/3")).findFirst().orElseThrow());
		}
		assertEquals(List.of("About  2/3", "Pokémon  3/3", "Profile  1/3"), seen);
		// One page back from Profile 1/3 wraps to Pokémon 3/3.
		at(50, 358);
		game.awaitText("Pokémon  3/3");
		// Header spots on layout y 33: 290 opens the guild, 190 the profile, 420 the search field
		// and 585 the own card.
		at(290, 33);
		game.awaitText("[PT] Pallet");
		at(190, 33);
		game.awaitText("Profile  1/3");
		at(420, 33);
		game.client().type("Misty");
		cardOf("Misty");
		// Waits past the 80 ms request pause after Misty's card, so the own-card request is
		// answered.
		game.settle(150);
		at(585, 33);
		cardOf("Ash");
	}

	@Test
	void searchSuggestsAndTakesASuggestionByClickOrEnter() {
		openCard();
		at(420, 33);
		game.client().type("Mis");
		// f keeps what was drawn while "Mis" was typed; the last assertion reads it after later
		// typing.
		class_332 f = game.awaitText("Trainer not found.");
		game.awaitText("Misty");
		game.settle(150);
		// Layout y 54 is the suggestion row just below the search field at y 33.
		at(400, 54);
		cardOf("Misty");
		at(420, 33);
		game.client().key(269, 0);
		for (int i = 0; i < 5; i++) game.client().key(259, 0);
		// The lowercase "mist" still leads to Misty's card.
		game.client().type("mist");
		game.awaitText("Trainer not found.");
		game.settle(150);
		game.client().key(257, 0);
		cardOf("Misty");
		assertTrue(texts(f).contains("Mis"));
	}

	@Test
	void searchWaitsFor220msOfQuietBeforeAsking() {
		openCard();
		int stamp = ClientState.cardStamp;
		at(420, 33);
		game.client().type("As");
		// At 100 ms, less than the 220 ms of quiet, no reply has arrived, so cardStamp is
		// unchanged.
		game.settle(100);
		assertEquals(stamp, ClientState.cardStamp);
		game.await(() -> ClientState.cardStamp != stamp);
		// The reply that finally arrives lists Ash as the only suggestion for "As".
		assertEquals(List.of("Ash"), cardData().suggestions());
	}

	@Test
	void staleCardAndMailRepliesAreDropped() {
		openCard();
		// Seq 99 belongs to no request of this screen, so the reply and its Zed suggestion must
		// not change what is drawn; the mailbox reply below checks the same for mail.
		ClientPlayNetworking.receive(TcPackets.CardData.notFound(99, List.of("Zed")));
		class_332 f = game.settle(50);
		assertFalse(texts(f).contains("Trainer not found."));
		game.command(game.player, "cartas");
		game.awaitText("New letter");
		ClientPlayNetworking.receive(new TcPackets.MailBox(99, false, "stale", false, 0, "", false, List.of()));
		assertFalse(texts(game.settle(50)).contains("stale"));
	}

	static void toAbout() {
		openCard();
		at(337, 358);
		game.awaitText("About  2/3");
	}

	@Test
	void aboutPageEditsBirthdayDiscordVisibilityAndBio() throws Exception {
		toAbout();
		// Layout x 30 holds the About fields: birthday at y 70, Discord at y 106, its visibility
		// toggle at y 142; the bio sits at 100, 250.
		at(30, 70);
		// Day 15, then month 7, then committed, is shown as July 15.
		game.client().type("15");
		game.client().key(257, 0);
		game.client().type("7");
		game.client().key(257, 0);
		game.awaitText("July 15");
		at(30, 106);
		game.client().type("Ash_K");
		game.client().key(257, 0);
		// Ash_K comes back as ash_k, so the Discord name is lowercased.
		game.awaitText("ash_k");
		boolean pub = cardData().discordPublic();
		at(30, 142);
		// The toggle flips discordPublic from whatever an earlier run left.
		game.await(() -> cardData().discordPublic() != pub);
		at(100, 250);
		game.client().type("Hello there");
		// The counter shows 11 typed characters of the 120 allowed.
		game.awaitText("11/120");
		// A click outside the bio at 500, 300 saves it, which the store then holds.
		at(500, 300);
		game.awaitText("Hello there");
		assertEquals("Hello there", com.melmenix.server.TcStoreAccess.profile("Ash").bio);
		at(100, 250);
		game.client().type(" again");
		// " again" is dropped without saving, so the stored bio stays "Hello there".
		game.client().key(256, 0);
		game.settle(200);
		assertEquals("Hello there", com.melmenix.server.TcStoreAccess.profile("Ash").bio);

		at(420, 33);
		game.client().type("Misty");
		cardOf("Misty");
		at(30, 70);
		// On another trainer's card the birthday spot draws no DD placeholder, so it opens no
		// editing fields.
		assertFalse(texts(game.client().frame()).contains("DD"));
	}

	@Test
	void birthdayFieldsTabBetweenBothEmptyClearsOneEmptyIsIgnored() throws Exception {
		toAbout();
		at(30, 70);
		for (int i = 0; i < 2; i++) game.client().key(259, 0);
		game.client().type("3");
		game.client().key(258, 0);
		for (int i = 0; i < 2; i++) game.client().key(259, 0);
		game.client().type("4");
		game.client().key(258, 0);
		// "3" in the day field, "4" in the month field, then "0" back in the day field give day 30
		// and month 4, shown as April 30.
		game.client().type("0");
		game.client().key(257, 0);
		game.client().key(257, 0);
		game.awaitText("April 30");
		at(30, 70);
		// Emptying only one field and committing changes nothing: the stored day stays 30.
		game.client().key(259, 0);
		game.client().key(259, 0);
		game.client().key(257, 0);
		game.client().key(257, 0);
		game.settle(200);
		assertEquals(30, com.melmenix.server.TcStoreAccess.profile("Ash").birthDay);
		at(30, 70);
		// Emptying both fields clears the birthday, so day and month become 0.
		game.client().key(259, 0);
		game.client().key(259, 0);
		game.client().key(258, 0);
		game.client().key(259, 0);
		game.client().key(257, 0);
		game.await(() -> cardData().birthDay() == 0);
		assertEquals(0, com.melmenix.server.TcStoreAccess.profile("Ash").birthMonth);
	}

	@Test
	void pokemonPagePicksShowsAndClearsTheFavourite() throws Exception {
		openCard();
		at(50, 358);
		game.awaitText("Change favourite");
		// The picker opens on the party, the first of its three sources.
		game.click(game.client().frame(), "Change favourite");
		game.awaitText("<  Party  >  (1/3)");
		game.awaitText("★ Sparky  Lv.25");
		// 310, 70 moves forward and 50, 70 back; two backs from 2/3 wrap to 3/3, Favs, and one
		// scroll(-1) from there wraps to 1/3.
		at(310, 70);
		game.awaitText("<  Box 1  >  (2/3)");
		at(50, 70);
		at(50, 70);
		game.awaitText("<  Favs  >  (3/3)");
		game.client().scroll(-1);
		game.awaitText("<  Party  >  (1/3)");
		// 66, 105 is the first slot, holding Sparky.
		at(66, 105);
		class_332 f = game.awaitText("Sparky");
		List<String> t = texts(f);
		assertEquals("Pikachu", t.get(t.indexOf("Species") + 1));
		assertEquals("25", t.get(t.indexOf("Level") + 1));
		assertEquals("Yes", t.get(t.indexOf("Shiny") + 1));
		// The model description carries alolan from the form and shiny.
		assertTrue(f.drawn().stream().anyMatch(d -> d.kind().equals("model") && d.what().equals("widget cobblemon:pikachu [alolan, shiny]")));
		// Setting the private static widgetBroken by reflection makes the next frame draw the same
		// model through the direct path.
		var broken = PokemonPreview.class.getDeclaredField("widgetBroken");
		broken.setAccessible(true);
		broken.set(null, true);
		assertTrue(game.client().frame().drawn().stream().anyMatch(d -> d.kind().equals("model") && d.what().equals("direct cobblemon:pikachu [alolan, shiny]")));
		game.click(game.client().frame(), "Change favourite");
		game.awaitText("Close");
		// 550, 75 closes the picker without choosing.
		at(550, 75);
		assertFalse(texts(game.client().frame()).contains("Close"));
		game.click(game.client().frame(), "Change favourite");
		game.awaitText("<  Party  >  (1/3)");
		// 100, 350 clears the favourite, so fav() is no longer present.
		at(100, 350);
		game.await(() -> !ClientState.card.fav().present());
	}

	@Test
	void guildPageShowsTheGuild() {
		openCard();
		at(290, 33);
		List<String> t = texts(game.awaitText("[PT] Pallet"));
		assertEquals("Leader", t.get(t.indexOf("Role") + 1));
		assertEquals("3", t.get(t.indexOf("Members") + 1));
		assertTrue(t.contains("We train."));
	}

	@Test
	void profilePlatesOpenMailGuildsAndTheMarket() throws Exception {
		// An unread letter from Misty makes the first plate's glyph mail_unread.
		com.melmenix.server.TcStoreAccess.mail(misty.method_5667(), "Misty", ash, "plates");
		openCard();
		class_332 f = game.client().frame();
		List<String> glyphs = f.drawn().stream().filter(d -> d.what().contains("glyph_")).map(d -> d.what().replaceAll(".*glyph_|\\.png", "")).toList();
		assertEquals(List.of("mail_unread", "flag", "cart"), glyphs);
		// The plates sit at x 590, y 160, 181 and 202, 21 apart, in the glyph order; the third
		// runs /mercado pokemon Ash.
		game.client().click(590, 160 + 2 * 21);
		game.await(() -> market.contains("Ash"));
		game.client().click(590, 160);
		game.awaitText("New letter");
		// The card is opened again because the mail plate left it.
		openCard();
		game.client().click(590, 160 + 21);
		assertTrue(game.client().field_1755 instanceof GuildScreen);
	}
}
