/*
 * Host stand-in for Minecraft's Keyboard (intermediary class_309): the clipboard.
 */
package net.minecraft;

public class class_309 {
	private volatile String clipboard = "";

	public String method_1460() { return clipboard; }

	public void method_1455(String s) { clipboard = s; }
}
