/*
 * Host stand-in for Impactor's Account: one player's balance in one currency.
 */
package net.impactdev.impactor.api.economy.accounts;

import java.math.BigDecimal;

public record Account(BigDecimal balance) {
}
