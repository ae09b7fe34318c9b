/*
 * Host stand-in for Cobblemon's GUI model draw call. It renders no pixels; it records in the draw
 * context that owns the matrix stack that the species' model was drawn, with the state's aspects.
 */
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.PoseType;

import java.util.TreeSet;

import net.minecraft.class_2960;
import net.minecraft.class_4587;

import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
	private PokemonGuiUtilsKt() {}

	public static void drawProfilePokemon(class_2960 species, class_4587 matrices, Quaternionf rotation, PoseType pose,
			PosableState state, float partialTicks, float scale, boolean applyProfileTransform, boolean applyBaseScale,
			float r, float g, float b, float a) {
		matrices.owner.record("model", "direct " + species + " " + new TreeSet<>(state.getCurrentAspects()), 0, 0, 0);
	}
}
