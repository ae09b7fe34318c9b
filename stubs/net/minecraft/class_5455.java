/*
 * Host stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455) and its Immutable
 * form (class_6890), which Cobblemon's stores take.
 */
package net.minecraft;

public interface class_5455 {
	interface class_6890 extends class_5455 {
	}
}
