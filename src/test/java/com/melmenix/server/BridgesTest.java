/*
 * The optional mods' bridges: LuckBridge takes the highest weight, a tie goes to the group later in
 * the configured list, no group gives the first configured rank; EconomyBridge reads the primary
 * or a keyed currency, truncates toward zero, and gives "0" without an account or currency.
 */
package com.melmenix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.UUID;

import net.impactdev.impactor.api.economy.EconomyService;
import net.kyori.adventure.key.Key;
import net.luckperms.api.LuckPermsStandIn;

import org.junit.jupiter.api.Test;

class BridgesTest {
	@Test
	void rankIsTheHeaviestGroupWithTiesToTheLaterOne() {
		LuckPermsStandIn.install();
		LuckPermsStandIn.group("mestre", 10);
		LuckPermsStandIn.group("heroi", 20);
		LuckPermsStandIn.group("competitivo", 5);
		LuckPermsStandIn.group("especialista", 5);
		LuckPermsStandIn.group("admin", null);
		UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
		LuckPermsStandIn.member(a, "heroi", "mestre", "vip");
		LuckPermsStandIn.member(b, "especialista", "competitivo", "admin");
		assertEquals("heroi", LuckBridge.rank(a));
		assertEquals("especialista", LuckBridge.rank(b));
		assertEquals("competitivo(peso 5), especialista(peso 5), admin(peso 0) -> especialista", LuckBridge.explain(b));
		assertEquals("treinador", LuckBridge.rank(c));
		assertEquals("nenhum grupo de rank encontrado -> treinador", LuckBridge.explain(c));
	}

	@Test
	void balanceIsTruncatedTowardZeroAndZeroWithoutAccount() {
		EconomyService eco = EconomyService.instance();
		UUID a = UUID.randomUUID();
		eco.setBalance(eco.currencies().primary(), a, new BigDecimal("10.54"));
		eco.setBalance(eco.currencies().register(Key.key("impactor:aura")), a, new BigDecimal("-3.7"));
		assertEquals("10", EconomyBridge.balance(a));
		assertEquals("-3", EconomyBridge.balance(a, "impactor:aura"));
		assertEquals("0", EconomyBridge.balance(a, "impactor:gems"));
		assertEquals("0", EconomyBridge.balance(a, "Not A Key"));
		assertEquals("0", EconomyBridge.balance(UUID.randomUUID()));
	}
}
