/*
 * Host stand-in for authlib's PropertyMap: properties by name, several per name.
 */
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertyMap {
	private final Map<String, List<Property>> map = new ConcurrentHashMap<>();

	public Collection<Property> get(String name) { return map.getOrDefault(name, List.of()); }

	public boolean put(String name, Property p) {
		return map.computeIfAbsent(name, k -> new ArrayList<>()).add(p);
	}
}
