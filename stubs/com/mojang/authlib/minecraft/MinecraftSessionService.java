/*
 * Host stand-in for authlib's session service: answers profile lookups for the profiles this host
 * knows (players who joined, or ones a run adds); unknown ids give null, as an offline lookup does.
 */
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.yggdrasil.ProfileResult;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MinecraftSessionService {
	private final Map<UUID, GameProfile> known = new ConcurrentHashMap<>();

	public void remember(GameProfile profile) { known.put(profile.getId(), profile); }

	public ProfileResult fetchProfile(UUID id, boolean requireSecure) {
		GameProfile p = known.get(id);
		return p == null ? null : new ProfileResult(p);
	}
}
