/*
 * Host stand-in for Minecraft's ItemStack (intermediary class_1799): an item name and a count.
 */
package net.minecraft;

public final class class_1799 {
	public static final class_1799 field_8037 = new class_1799("minecraft:air", 0); // EMPTY
	private final String item;
	private final int count;

	public class_1799(String item, int count) {
		this.item = item;
		this.count = count;
	}

	public boolean method_7960() { return count <= 0 || item.equals("minecraft:air"); }
}
