/*
 * Host stand-in for Minecraft's LivingEntity (intermediary class_1309): body and head yaw and the
 * main-hand stack.
 */
package net.minecraft;

public class class_1309 extends class_1297 {
	public float field_6220; // bodyYaw
	public float field_6259; // prevHeadYaw
	private class_1799 mainHand = class_1799.field_8037;

	public class_1309(class_1937 world) {
		super(world);
	}

	public class_1799 method_6047() { return mainHand; }

	/** Host side: what the entity holds. */
	public void setMainHand(class_1799 stack) { mainHand = stack; }
}
