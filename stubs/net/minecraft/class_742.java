/*
 * Host stand-in for Minecraft's AbstractClientPlayerEntity (intermediary class_742): a player in the
 * client world, wearing its profile's skin.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
	public class_742(class_638 world, GameProfile profile) {
		super(world, profile);
	}

	public class_8685 method_52814() { return class_310.method_1551().method_1582().method_52858(method_7334()).get(); }
}
