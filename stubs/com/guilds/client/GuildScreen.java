/*
 * Host stand-in for the Guilds mod's screen: draws its title, so a run can see it opened.
 */
package com.guilds.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class GuildScreen extends class_437 {
	public GuildScreen() {
		super(class_2561.method_43470("Guilds"));
	}

	@Override
	public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
		ctx.method_51439(field_22787.field_1772, field_22785, 10, 10, -1, true);
	}
}
