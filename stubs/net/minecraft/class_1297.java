/*
 * Host stand-in for Minecraft's Entity (intermediary class_1297): uuid, world, facing, sneaking and
 * the few entity calls the mod makes.
 */
package net.minecraft;

import java.util.UUID;

public class class_1297 {
	public float field_5982; // prevYaw
	protected final class_1937 world;
	protected UUID uuid = UUID.randomUUID();
	private float yaw, pitch, bodyYaw, headYaw;
	private boolean sneaking;

	public class_1297(class_1937 world) {
		this.world = world;
	}

	public UUID method_5667() { return uuid; }

	public void method_36456(float v) { yaw = v; }

	public void method_36457(float v) { pitch = v; }

	public void method_5636(float v) { bodyYaw = v; }

	public void method_5847(float v) { headYaw = v; }

	public boolean method_5715() { return sneaking; }

	public void method_5660(boolean v) { sneaking = v; }

	public boolean method_5756(class_1657 viewer) { return false; }

	public float method_17682() { return 1.8f; }
}
