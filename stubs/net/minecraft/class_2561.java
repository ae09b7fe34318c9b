/*
 * Host stand-in for Minecraft's Text (intermediary class_2561): literal and translatable texts,
 * read through the stand-in Language.
 */
package net.minecraft;

import java.util.List;

public interface class_2561 extends class_5348 {
	static class_5250 method_43470(String s) { return new class_5250(s, null, new Object[0]); }

	static class_5250 method_43471(String key) { return new class_5250(null, key, new Object[0]); }

	static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, args); }

	static class_5250 method_43473() { return method_43470(""); }

	class_2583 method_10866();

	List<class_2561> method_10855();
}
