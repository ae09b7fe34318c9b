/*
 * Host stand-in for Minecraft's InventoryScreen (intermediary class_490): the player's inventory
 * panel with its recipe book, and the entity draw the game uses for the player preview.
 */
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_490 extends class_437 {
	private final class_507 recipeBook = new class_507();

	public class_490(class_1657 player) {
		super(class_2561.method_43471("container.crafting"));
	}

	public class_507 method_2659() { return recipeBook; }

	/** drawEntity: records that the entity was drawn, and where. */
	public static void method_48472(class_332 ctx, float x, float y, float size, Vector3f offset,
			Quaternionf rotation, Quaternionf cameraRotation, class_1309 entity) {
		ctx.record("entity", entity instanceof class_1657 p ? p.method_7334().getName() : entity.getClass().getSimpleName(), x, y, 0);
	}
}
