/*
 * Host stand-in for Minecraft's SkinTextures (intermediary class_8685): the skin a player model
 * wears (the profile's textures value, or the default skin).
 */
package net.minecraft;

public record class_8685(String texture) {
}
