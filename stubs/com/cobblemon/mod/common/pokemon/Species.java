/*
 * Host stand-in for Cobblemon's Species: identifier, translated name and forms (the first is the
 * standard one; an unknown form name gives it too).
 */
package com.cobblemon.mod.common.pokemon;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Species {
	private final class_2960 id;
	private final String translatedName;
	private final List<FormData> forms;

	public Species(class_2960 id, String translatedName, List<FormData> forms) {
		this.id = id;
		this.translatedName = translatedName;
		this.forms = forms.isEmpty() ? List.of(new FormData("Normal", List.of())) : forms;
	}

	public class_2960 getResourceIdentifier() { return id; }

	public class_5250 getTranslatedName() { return class_2561.method_43470(translatedName); }

	public FormData getStandardForm() { return forms.get(0); }

	public FormData getFormByName(String name) {
		for (FormData f : forms) if (f.getName().equalsIgnoreCase(name)) return f;
		return getStandardForm();
	}
}
