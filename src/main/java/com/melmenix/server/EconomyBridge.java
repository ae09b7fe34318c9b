/*
 * Reads a player's balance from the Impactor economy API entirely through reflection, so this code
 * needs no compile-time dependency on that library. Both public overloads go through the keyed
 * variant. It resolves the currency, checks that the account exists, loads the account and
 * truncates the balance to a whole-number string. Every failure becomes "0". A missing class stays
 * silent, while any other error is logged only once per run through the shared warned flag.
 */
package com.melmenix.server;

import com.melmenix.MelmeNix;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Saldo pra home do treinador. Conversa com a Economy API do Impactor via
 * REFLEXAO: tudo sai como {@code Object}, e se a API do Impactor mudar de
 * assinatura, {@link #balance} devolve "0" e so avisa uma vez no log.
 * Sem o Impactor instalado, {@code Class.forName} falha com
 * {@code ClassNotFoundException} e o resultado e "0", sem erro pro console.
 */
public final class EconomyBridge {

    /**
     * Set after the first logged failure so that repeated lookups do not flood the log. It is
     * never reset, so later failures of a different kind stay silent.
     */
    private static boolean warned;

    private EconomyBridge() {
    }

    /**
     * Saldo da moeda primaria, sem centavos ($10.54 sai "10").
     * "0" se o Impactor nao estiver instalado ou se a consulta falhar.
     */
    public static String balance(UUID id) {
        // A null key selects the primary-currency branch of the keyed overload.
        return balance(id, null);
    }

    /**
     * Como o de cima, mas pode pedir outra moeda registrada no Impactor,
     * pela chave. Moeda inexistente sai "0".
     */
    public static String balance(UUID id, String currencyKey) {
        try {
            Class<?> svc = Class.forName("net.impactdev.impactor.api.economy.EconomyService");
            Class<?> cur = Class.forName("net.impactdev.impactor.api.economy.currency.Currency");
            Object service = svc.getMethod("instance").invoke(null);
            Object provider = svc.getMethod("currencies").invoke(service);

            Object currency;
            if (currencyKey == null) {
                // primary() devolve a moeda padrao direto (nao um Optional)
                currency = Class.forName("net.impactdev.impactor.api.economy.currency.CurrencyProvider")
                        .getMethod("primary").invoke(provider);
            } else {
                // a moeda e procurada por Key do Adventure, montada a partir da string
                Class<?> keyClass = Class.forName("net.kyori.adventure.key.Key");
                // Builds the Adventure Key from the raw string. A malformed key throws, lands in
                // the generic catch, and returns "0" like any other failure.
                Object key = keyClass.getMethod("key", String.class).invoke(null, currencyKey);
                @SuppressWarnings("unchecked")
                Optional<Object> found = (Optional<Object>) Class.forName("net.impactdev.impactor.api.economy.currency.CurrencyProvider")
                        .getMethod("currency", keyClass).invoke(provider, key);
                if (found.isEmpty()) return "0";
                currency = found.get();
            }

            // se o player nao tem conta nessa moeda, nada a mostrar
            @SuppressWarnings("unchecked")
            CompletableFuture<Boolean> hasFuture = (CompletableFuture<Boolean>) svc
                    .getMethod("hasAccount", cur, UUID.class).invoke(service, currency, id);
            // join blocks the calling thread until the async check completes. A false result
            // returns before the account is ever loaded.
            if (!hasFuture.join()) return "0";

            @SuppressWarnings("unchecked")
            CompletableFuture<Object> accountFuture = (CompletableFuture<Object>) svc
                    .getMethod("account", cur, UUID.class).invoke(service, currency, id);
            // join blocks again here, so one balance lookup waits on two async calls in sequence.
            Object account = accountFuture.join();

            Class<?> acc = Class.forName("net.impactdev.impactor.api.economy.accounts.Account");
            BigDecimal bal = (BigDecimal) acc.getMethod("balance").invoke(account);
            // RoundingMode.DOWN truncates toward zero, so 10.54 becomes "10" and -3.7 becomes
            // "-3". toPlainString keeps large values out of exponent notation.
            return bal.setScale(0, RoundingMode.DOWN).toPlainString();
        } catch (ClassNotFoundException e) {
            // Impactor ausente -> silencioso
            return "0";
        } catch (Throwable t) {
            if (!warned) {
                warned = true;
                MelmeNix.LOGGER.warn("Impactor balance lookup failed: {}", t.toString());
            }
            return "0";
        }
    }
}
