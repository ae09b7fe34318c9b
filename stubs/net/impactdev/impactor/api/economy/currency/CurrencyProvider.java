/*
 * Host stand-in for Impactor's currency provider: the primary currency (impactor:dollars) and the
 * currencies a run registers, by key.
 */
package net.impactdev.impactor.api.economy.currency;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.key.Key;

public class CurrencyProvider {
	private final Currency primary = new Currency(Key.key("impactor:dollars"));
	private final Map<Key, Currency> byKey = new ConcurrentHashMap<>(Map.of(primary.key(), primary));

	public Currency primary() { return primary; }

	public Optional<Currency> currency(Key key) { return Optional.ofNullable(byKey.get(key)); }

	/** Host side: adds a currency. */
	public Currency register(Key key) { return byKey.computeIfAbsent(key, Currency::new); }
}
