/*
 * Host stand-in for Minecraft's StringVisitable (intermediary class_5348): anything that reads as
 * plain text.
 */
package net.minecraft;

public interface class_5348 {
	String getString();
}
