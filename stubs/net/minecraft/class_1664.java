/*
 * Host stand-in for Minecraft's PlayerModelPart (intermediary class_1664).
 */
package net.minecraft;

public enum class_1664 {
	field_7559, // CAPE
	field_7563  // JACKET
}
