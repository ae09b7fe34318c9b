/*
 * Host stand-in for Minecraft's LanguageManager (intermediary class_1076): the selected language.
 */
package net.minecraft;

public class class_1076 {
	public String method_4669() { return "en_us"; }
}
