/*
 * Host stand-in for Minecraft's UserCache (intermediary class_3312): profiles seen on this server.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class class_3312 {
	private final Map<UUID, GameProfile> byId = new ConcurrentHashMap<>();

	public Optional<GameProfile> method_14512(UUID id) { return Optional.ofNullable(byId.get(id)); }

	/** add(profile). */
	public void method_14508(GameProfile profile) { byId.put(profile.getId(), profile); }
}
