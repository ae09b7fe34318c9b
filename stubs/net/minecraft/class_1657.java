/*
 * Host stand-in for Minecraft's PlayerEntity (intermediary class_1657): a game profile, a spectator
 * flag and skin-part visibility.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
	private final GameProfile profile;
	private boolean spectator;

	public class_1657(class_1937 world, GameProfile profile) {
		super(world);
		this.profile = profile;
		this.uuid = profile.getId();
	}

	public GameProfile method_7334() { return profile; }

	public boolean method_7325() { return spectator; }

	public void setSpectator(boolean v) { spectator = v; }

	public boolean method_7348(class_1664 part) { return true; }
}
