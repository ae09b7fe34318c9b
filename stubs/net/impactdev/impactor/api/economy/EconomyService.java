/*
 * Host stand-in for Impactor's economy service: accounts per currency and player, answered through
 * futures as the real API does. Empty until a run feeds a balance, which then reads as no account.
 */
package net.impactdev.impactor.api.economy;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.impactdev.impactor.api.economy.accounts.Account;
import net.impactdev.impactor.api.economy.currency.Currency;
import net.impactdev.impactor.api.economy.currency.CurrencyProvider;

public class EconomyService {
	private static final EconomyService INSTANCE = new EconomyService();
	private final CurrencyProvider currencies = new CurrencyProvider();
	private final Map<Currency, Map<UUID, Account>> accounts = new ConcurrentHashMap<>();

	public static EconomyService instance() { return INSTANCE; }

	public CurrencyProvider currencies() { return currencies; }

	public CompletableFuture<Boolean> hasAccount(Currency currency, UUID player) {
		return CompletableFuture.completedFuture(accounts.getOrDefault(currency, Map.of()).containsKey(player));
	}

	public CompletableFuture<Account> account(Currency currency, UUID player) {
		return CompletableFuture.completedFuture(accounts.computeIfAbsent(currency, k -> new ConcurrentHashMap<>())
				.computeIfAbsent(player, k -> new Account(BigDecimal.ZERO)));
	}

	/** Host side: sets a player's balance in a currency, opening the account. */
	public void setBalance(Currency currency, UUID player, BigDecimal balance) {
		accounts.computeIfAbsent(currency, k -> new ConcurrentHashMap<>()).put(player, new Account(balance));
	}
}
