/*
 * Host stand-in for Minecraft's WorldSavePath (intermediary class_5218): the world's save folders.
 */
package net.minecraft;

public enum class_5218 {
	field_24180("advancements"),
	field_24181("stats"),
	field_24182("playerdata");

	public final String folder;

	class_5218(String folder) {
		this.folder = folder;
	}
}
