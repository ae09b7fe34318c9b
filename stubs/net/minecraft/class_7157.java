/*
 * Host stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157).
 */
package net.minecraft;

public interface class_7157 {
}
