/*
 * Host stand-in for Minecraft's PlayerSkinProvider (intermediary class_1071): a profile's skin from
 * its textures property.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.function.Supplier;

public class class_1071 {
	/** getSkinTexturesSupplier(profile). */
	public Supplier<class_8685> method_52858(GameProfile profile) {
		String value = profile.getProperties().get("textures").stream().map(p -> p.value()).findFirst().orElse("default");
		return () -> new class_8685(value);
	}
}
