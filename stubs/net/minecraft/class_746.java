/*
 * Host stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the client's own player
 * and its network handler.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
	public final class_634 field_3944;

	public class_746(class_638 world, GameProfile profile, class_634 handler) {
		super(world, profile);
		this.field_3944 = handler;
	}
}
