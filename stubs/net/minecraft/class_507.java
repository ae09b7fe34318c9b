/*
 * Host stand-in for Minecraft's RecipeBookWidget (intermediary class_507), always closed.
 */
package net.minecraft;

public class class_507 {
	/** findLeftEdge: with the book closed, the panel is centred. */
	public int method_2595(int width, int backgroundWidth) { return (width - backgroundWidth) / 2; }
}
