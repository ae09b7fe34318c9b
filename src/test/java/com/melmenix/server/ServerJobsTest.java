/*
 * Server jobs on the local store (and the mailbox's answer there), each run as a
 * player, the console or the connected client would, through the mod as MelmeNix.onInitialize
 * joins it; results are read from the payloads the client receives, the feedback and chat, and the
 * stored profile. The optional mods' stand-ins carry the card's data.
 */
package com.melmenix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.pokedex.SpeciesDexRecord;
import com.cobblemon.mod.common.api.pokedex.entry.DexEntries;
import com.cobblemon.mod.common.api.pokedex.entry.PokedexEntry;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.guilds.api.GuildsApi;
import com.melmenix.client.CardScreen;
import com.melmenix.client.ClientState;
import com.melmenix.net.TcPackets;
import com.mojang.authlib.properties.Property;

import host.Game;
import host.Host;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.impactdev.impactor.api.economy.EconomyService;
import net.kyori.adventure.key.Key;
import net.luckperms.api.LuckPermsStandIn;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerJobsTest {
	@TempDir static Path dir;
	static Game game;
	static UUID ash = Host.offlineId("Ash"), brock = Host.offlineId("Brock");
	static int seq = 100;

	@BeforeAll
	static void boot() throws Exception {
		// Ash has play time from another server; Brock only left playerdata behind.
		Files.createDirectories(dir.resolve("config/melmenix"));
		Files.writeString(dir.resolve("config/melmenix/profiles.json"), ("{\"" + ash + "\":{\"name\":\"Ash\",\"played\":{\"other\":10000,\"srv1\":4000}},"
				+ names("Nash", "Basher", "Ashley", "Ashton", "Ashura", "Asha", "Ashok", "Dash") + "}"));
		Path world = dir.resolve("world");
		Files.createDirectories(world.resolve("playerdata"));
		Files.createDirectories(world.resolve("stats"));
		Files.createDirectories(world.resolve("advancements"));
		Path dat = Files.writeString(world.resolve("playerdata/" + brock + ".dat"), "nbt");
		Files.setLastModifiedTime(dat, FileTime.fromMillis(1_700_000_000_000L));
		Files.writeString(world.resolve("playerdata/not-a-uuid.dat"), "nbt");
		Files.writeString(world.resolve("stats/" + brock + ".json"), "{\"stats\":{\"minecraft:custom\":{\"minecraft:play_time\":7200}}}");
		Files.writeString(world.resolve("advancements/" + brock + ".json"),
				"{\"a\":{\"criteria\":{\"x\":\"2021-05-01 10:00:00 +0000\",\"y\":\"bad\"}},\"DataVersion\":3955}");
		Files.writeString(dir.resolve("usercache.json"), "[{\"name\":\"Brock\",\"uuid\":\"" + brock + "\"}]");
		game = Game.start(dir, "{\"serverId\":\"srv1\"}", true);
		game.await(() -> { try { return TcServer.store().get(ash).lastJoin > 0; } catch (Exception e) { return false; } });
		// The start-up backfill runs only when the real licence check passes at SERVER_STARTED, which
		// no test can reach; its own code is called as that start would call it.
		var backfill = TcServer.class.getDeclaredMethod("backfill", net.minecraft.server.MinecraftServer.class);
		backfill.setAccessible(true);
		backfill.invoke(null, game.host.server);
	}

	static String names(String... names) {
		List<String> out = new ArrayList<>();
		for (String n : names) out.add("\"" + UUID.nameUUIDFromBytes(n.getBytes()) + "\":{\"name\":\"" + n + "\"}");
		return String.join(",", out);
	}

	static void send(class_8710 payload) {
		try { Thread.sleep(150); } catch (InterruptedException e) { throw new IllegalStateException(e); }
		ClientPlayNetworking.send(payload);
	}

	/** The card the client receives for a request by nick. */
	static TcPackets.CardData card(String nick) {
		int s = ++seq;
		send(new TcPackets.RequestCard(s, nick));
		return awaitCard(s);
	}

	static TcPackets.CardData awaitCard(int s) {
		game.await(() -> ClientState.card != null && ClientState.card.seq() == s);
		return ClientState.card;
	}

	static String lastChat(class_3222 p) {
		game.await(() -> !p.chat().isEmpty());
		List<String> chat = Game.chat(p);
		return chat.get(chat.size() - 1);
	}

	/** Waits for the next chat line after those already there. */
	static String nextChat(class_3222 p, Runnable action) {
		int before = p.chat().size();
		action.run();
		game.await(() -> p.chat().size() > before);
		return p.chat().get(before).getString();
	}

	@Test
	void storeChoiceIsTheLocalFileWithoutMongo() {
		assertTrue(TcStore.get() instanceof LocalBackend);
		assertTrue(Files.exists(dir.resolve("config/melmenix/profiles.json")));
	}

	@Test
	void joinLeaveAndBackfillTrackProfiles() throws Exception {
		var b = TcServer.store().get(brock);
		assertEquals("Brock", b.name);
		assertEquals(1619863200L, b.firstJoin);
		assertEquals(7200L, b.played.get("srv1"));
		assertEquals(1_700_000_000L, b.lastLeave);
		class_3222 misty = game.host.join("Misty", 0);
		UUID id = misty.method_5667();
		game.await(() -> { try { return TcServer.store().get(id) != null; } catch (Exception e) { return false; } });
		var m = TcServer.store().get(id);
		assertEquals("Misty", m.name);
		assertTrue(m.firstJoin > 0 && m.lastJoin > 0 && m.lastLeave == 0);
		misty.method_14248().method_15023(misty, class_3468.field_15419.method_14956(class_3468.field_15417), 600);
		game.host.server.disconnect(misty);
		game.await(() -> { try { return TcServer.store().get(id).lastLeave > 0; } catch (Exception e) { return false; } });
		assertEquals(600L, TcServer.store().get(id).played.get("srv1"));
	}

	@Test
	void melmenixOpensTheCardOnTheClientOnly() {
		game.command(game.player, "melmenix");
		game.await(() -> game.client().field_1755 instanceof CardScreen);
		List<class_2561> out = new ArrayList<>();
		game.console("melmenix", out);
		assertEquals("Só jogadores.", out.get(0).getString());
		class_3222 gary = game.host.join("Gary", 0);
		game.command(gary, "melmenix");
		assertEquals("Atualize o Trainer Card!", lastChat(gary));
	}

	@Test
	void cardCarriesEveryPartOfTheProfile() {
		var eco = EconomyService.instance();
		eco.setBalance(eco.currencies().primary(), ash, new BigDecimal("1234.56"));
		eco.setBalance(eco.currencies().register(Key.key("impactor:aura")), ash, new BigDecimal("-7.9"));
		LuckPermsStandIn.group("mestre", 10);
		LuckPermsStandIn.member(ash, "mestre");
		var dex = Cobblemon.INSTANCE.getPlayerDataManager().getPokedexData(ash).getSpeciesRecords();
		class_2960 pika = class_2960.method_60655("cobblemon", "pikachu"), eevee = class_2960.method_60655("cobblemon", "eevee");
		dex.put(pika, new SpeciesDexRecord(PokedexEntryProgress.CAUGHT));
		dex.put(eevee, new SpeciesDexRecord(PokedexEntryProgress.ENCOUNTERED));
		DexEntries.INSTANCE.getEntries().put(pika, new PokedexEntry(pika, pika));
		DexEntries.INSTANCE.getEntries().put(class_2960.method_60655("cobblemon", "pikachu_alola"), new PokedexEntry(pika, pika));
		DexEntries.INSTANCE.getEntries().put(eevee, new PokedexEntry(eevee, eevee));
		GuildsApi.join(ash, new GuildsApi.Guild("Pallet", "PT", "Leader", "Ash", "hi", "desc", 3));
		game.player.method_7334().getProperties().put("textures", new Property("textures", "skin64", null));
		game.player.method_14248().method_15023(game.player, class_3468.field_15419.method_14956(class_3468.field_15417), 6000);

		TcPackets.CardData c = card("");
		assertTrue(c.found() && c.self() && c.online());
		assertEquals("Ash", c.name());
		assertEquals("1234", c.money());
		assertEquals("-7", c.aura());
		assertEquals("mestre", c.rank());
		assertEquals(1, c.caught());
		assertEquals(2, c.total());
		assertEquals(800L, c.playedSeconds()); // 10000 from the other server + 6000 live - 0 stored here
		assertEquals("Pallet", c.guild().name());
		assertEquals(3, c.guild().members());
		assertEquals("skin64", c.skinValue());
		assertEquals(ash, c.uuid());
	}

	@Test
	void unknownNickSuggestsPrefixFirstOnlineFirstAtMostSix() {
		TcPackets.CardData c = card("as");
		assertFalse(c.found());
		assertEquals(List.of("Ash", "Ashley", "Ashton", "Ashura", "Asha", "Ashok"), c.suggestions());
		TcPackets.CardData brockCard = card("brock");
		assertTrue(brockCard.found() && !brockCard.self() && !brockCard.online());
		assertEquals(360L, brockCard.playedSeconds());
	}

	@Test
	void requestsWithin80msOfTheLastAreDropped() throws InterruptedException {
		Thread.sleep(150);
		ClientPlayNetworking.send(new TcPackets.RequestCard(++seq, ""));
		ClientPlayNetworking.send(new TcPackets.RequestCard(++seq, ""));
		int first = seq - 1;
		awaitCard(first);
		game.settle(300);
		assertEquals(first, ClientState.card.seq());
	}

	@Test
	void setBioSavesTheCleanedBioAndSendsTheCardBack() {
		int s = ++seq;
		send(new TcPackets.SetBio(s, "  hi §4\u0007 \t there\u0001 "));
		assertEquals("hi 4 there", awaitCard(s).bio());
	}

	@Test
	void setAboutChecksTheHandleAndTheDate() {
		int s = ++seq;
		send(new TcPackets.SetAbout(s, " Ash.K ", true, 29, 2));
		TcPackets.CardData c = awaitCard(s);
		assertEquals("ash.k", c.discord());
		assertEquals(29, c.birthDay());
		assertEquals(2, c.birthMonth());
		int s2 = ++seq;
		send(new TcPackets.SetAbout(s2, "a", false, 31, 4));
		c = awaitCard(s2);
		assertEquals("ash.k", c.discord());
		assertFalse(c.discordPublic());
		assertEquals(29, c.birthDay());
		int s3 = ++seq;
		send(new TcPackets.SetAbout(s3, "", true, 0, 0));
		c = awaitCard(s3);
		assertEquals("", c.discord());
		assertEquals(0, c.birthDay());
	}

	@Test
	void favouritesListThePartyThenTheFilledBoxesAndStoreASnapshot() {
		Species pikachu = new Species(class_2960.method_60655("cobblemon", "pikachu"), "Pikachu", List.of(new FormData("Normal", List.of())));
		var reg = game.host.server.method_30611();
		Pokemon sparky = new Pokemon(pikachu, pikachu.getStandardForm(), 25, true, class_2561.method_43470("Sparky"), Set.of("shiny"));
		Cobblemon.INSTANCE.getStorage().getParty(ash, reg).set(2, sparky);
		Cobblemon.INSTANCE.getStorage().getPC(ash, reg).getBoxes().get(2).set(5, new Pokemon(pikachu, pikachu.getStandardForm(), 5, false, null, Set.of()));
		int before = ClientState.favStamp;
		send(new TcPackets.RequestFavorites());
		game.await(() -> ClientState.favStamp != before);
		var pages = ClientState.favorites.pages();
		assertEquals(2, pages.size());
		assertEquals("", pages.get(0).name());
		assertEquals("Sparky", pages.get(0).mons().get(0).nick());
		assertEquals("#3", pages.get(1).name());
		int s = ++seq;
		send(new TcPackets.SetFavorite(s, sparky.getUuid()));
		TcPackets.Fav f = awaitCard(s).fav();
		assertEquals("cobblemon:pikachu", f.species());
		assertEquals(25, f.level());
		assertTrue(f.shiny());
		int s2 = ++seq;
		send(new TcPackets.SetFavorite(s2, TcPackets.NONE));
		assertFalse(awaitCard(s2).fav().present());
	}

	@Test
	void badgeGiveAndTakeForTheCurrentSeasonByOpsOnly() throws Exception {
		TcServer.store().setSeason("1");
		assertEquals("Insígnia 3 (temporada 1) — Ash", nextChat(game.player, () -> game.command(game.player, "melmenix badge give Ash 3")));
		assertEquals(4, card("Ash").badges());
		assertEquals("Insígnia removida: 3 (temporada 1) — Ash", nextChat(game.player, () -> game.command(game.player, "melmenix badge take Ash 3")));
		assertEquals(0, (int) TcServer.store().get(ash).badges.get("1"));
		assertEquals("Integer must not be more than 8, found 9", nextChat(game.player, () -> game.command(game.player, "melmenix badge give Ash 9")));
		class_3222 rookie = game.host.join("Rookie", 0);
		game.command(rookie, "melmenix badge give Ash 1");
		assertTrue(lastChat(rookie).startsWith("Incorrect argument for command"));
	}

	@Test
	void seasonIsCleanedAndStored() {
		assertEquals("Temporada atual: S2_b", nextChat(game.player, () -> game.command(game.player, "melmenix season S2.b")));
		assertEquals("S2_b", TcConfig.localSeason());
		assertEquals("S2_b", card("Ash").season());
	}

	@Test
	void bioClearEmptiesAKnownPlayersBio() throws Exception {
		TcServer.store().setBio(brock, "old bio");
		assertEquals("Bio limpa: Brock", nextChat(game.player, () -> game.command(game.player, "melmenix bio clear Brock")));
		assertEquals("", TcServer.store().get(brock).bio);
		assertEquals("Falhou: Jogador desconhecido", nextChat(game.player, () -> game.command(game.player, "melmenix bio clear Nobody")));
	}

	@Test
	void debugrankShowsEachMatchedGroupAndTheWinner() {
		LuckPermsStandIn.group("mestre", 10);
		LuckPermsStandIn.group("heroi", 20);
		LuckPermsStandIn.member(brock, "mestre", "heroi");
		assertEquals("Brock: mestre(peso 10), heroi(peso 20) -> heroi", nextChat(game.player, () -> game.command(game.player, "melmenix debugrank Brock")));
	}

	@Test
	void reloadwordsReportsTheCount() throws Exception {
		Files.writeString(dir.resolve("config/melmenix/words.txt"), "feio\n# not this\nchato\n");
		assertEquals("Lista de palavras bloqueadas recarregada: 2 entradas.", nextChat(game.player, () -> game.command(game.player, "melmenix reloadwords")));
	}

	@Test
	void mailboxOnTheLocalStoreAnswersUnavailable() {
		int before = ClientState.mailStamp;
		send(new TcPackets.RequestMail(1, ""));
		game.await(() -> ClientState.mailStamp != before);
		assertFalse(ClientState.mailBox.ok());
		assertEquals("Correio indisponível no momento.", ClientState.mailBox.message());
	}
}
