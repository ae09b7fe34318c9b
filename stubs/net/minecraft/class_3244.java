/*
 * Host stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244): the player's
 * connection.
 */
package net.minecraft;

public record class_3244(class_3222 player) {
	public class_3222 method_32311() { return player; }
}
