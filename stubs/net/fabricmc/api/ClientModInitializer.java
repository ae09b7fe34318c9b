/*
 * Host stand-in for Fabric's client entrypoint type.
 */
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
