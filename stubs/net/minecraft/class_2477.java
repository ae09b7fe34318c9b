/*
 * Host stand-in for Minecraft's Language (intermediary class_2477): the en_us translations of every
 * mod lang file on the classpath (assets/<mod>/lang/en_us.json).
 */
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Built lazily, once, from the en_us.json of each mod whose fabric.mod.json is on the classpath,
 * so Minecraft's own translations are missing; a later file's keys overwrite earlier ones.
 */
public class class_2477 {
	private static class_2477 instance;
	private final Map<String, String> map = new HashMap<>();

	public static synchronized class_2477 method_10517() {
		if (instance == null) instance = new class_2477();
		return instance;
	}

	private class_2477() {
		try {
			Enumeration<URL> langs = getClass().getClassLoader().getResources("fabric.mod.json");
			while (langs.hasMoreElements()) {
				String mod = new Gson().fromJson(new InputStreamReader(langs.nextElement().openStream(),
						StandardCharsets.UTF_8), com.google.gson.JsonObject.class).get("id").getAsString();
				URL url = getClass().getClassLoader().getResource("assets/" + mod + "/lang/en_us.json");
				if (url == null) continue;
				try (var r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					map.putAll(new Gson().<Map<String, String>>fromJson(r, new TypeToken<Map<String, String>>() {}.getType()));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** get(key): the translation, or the key itself. */
	public String method_4679(String key) { return map.getOrDefault(key, key); }

	/** hasTranslation(key). */
	public boolean method_4678(String key) { return map.containsKey(key); }
}
