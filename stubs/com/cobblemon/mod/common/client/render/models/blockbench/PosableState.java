/*
 * Host stand-in for Cobblemon's posable model state: the aspects a model is drawn with.
 */
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.Set;

public abstract class PosableState {
	private Set<String> currentAspects = Set.of();

	public Set<String> getCurrentAspects() { return currentAspects; }

	public void setCurrentAspects(Set<String> aspects) { currentAspects = aspects; }
}
