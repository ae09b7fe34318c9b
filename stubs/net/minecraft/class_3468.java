/*
 * Host stand-in for Minecraft's Stats (intermediary class_3468): the custom stat type and play time.
 */
package net.minecraft;

public final class class_3468 {
	public static final class_3448<class_2960> field_15419 = new class_3448<>(); // CUSTOM
	public static final class_2960 field_15417 = class_2960.method_60655("minecraft", "play_time");

	private class_3468() {}
}
