/*
 * Host stand-in for Cobblemon's summary-screen model widget: draws a RenderablePokemon in its box.
 * The stand-in renders no pixels; it records in the draw context that the model was drawn, and which.
 */
package com.cobblemon.mod.common.client.gui.summary.widgets;

import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import java.util.TreeSet;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;

public class ModelWidget extends class_339 {
	private final RenderablePokemon pokemon;

	public ModelWidget(int x, int y, int width, int height, RenderablePokemon pokemon, float baseScale, float rotationY, double offsetY) {
		super(x, y, width, height, class_2561.method_43473());
		this.pokemon = pokemon;
	}

	@Override
	protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
		ctx.record("model", "widget " + pokemon.getSpecies().getResourceIdentifier() + " " + new TreeSet<>(pokemon.getAspects()),
				method_46426(), method_46427(), 0);
	}
}
