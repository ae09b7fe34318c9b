/*
 * Host stand-in for Minecraft's Identifier (intermediary class_2960): a namespace and a path,
 * checked for the characters the game allows.
 */
package net.minecraft;

public final class class_2960 {
	private final String namespace, path;

	private class_2960(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	/** of(namespace, path); throws on characters the game refuses. */
	public static class_2960 method_60655(String namespace, String path) {
		if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]+"))
			throw new IllegalArgumentException("Non [a-z0-9/._-] character in identifier: " + namespace + ":" + path);
		return new class_2960(namespace, path);
	}

	/** tryParse: "ns:path" or a bare path in "minecraft"; null when invalid. */
	public static class_2960 method_12829(String id) {
		int i = id.indexOf(':');
		try {
			return i < 0 ? method_60655("minecraft", id) : method_60655(id.substring(0, i), id.substring(i + 1));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public String method_12836() { return namespace; }

	public String method_12832() { return path; }

	@Override public String toString() { return namespace + ":" + path; }

	@Override public boolean equals(Object o) {
		return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path);
	}

	@Override public int hashCode() { return toString().hashCode(); }
}
