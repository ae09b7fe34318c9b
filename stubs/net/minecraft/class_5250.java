/*
 * Host stand-in for Minecraft's MutableText (intermediary class_5250): a literal or a translation key
 * with arguments, a style and appended siblings. getString resolves keys through class_2477.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds plain text in which only %s and %n$s are filled, so %% stays doubled where the game
 * prints one percent sign.
 */
public class class_5250 implements class_2561 {
	private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");
	private final String literal, key;
	private final Object[] args;
	private final List<class_2561> siblings = new ArrayList<>();
	private class_2583 style = class_2583.field_24360;

	class_5250(String literal, String key, Object[] args) {
		this.literal = literal;
		this.key = key;
		this.args = args;
	}

	public class_5250 method_27692(class_124 f) { style = style.method_10977(f); return this; }

	public class_5250 method_27694(UnaryOperator<class_2583> f) { style = f.apply(style); return this; }

	public class_5250 method_10852(class_2561 t) { siblings.add(t); return this; }

	public class_5250 method_27693(String s) { return method_10852(class_2561.method_43470(s)); }

	@Override public class_2583 method_10866() { return style; }

	@Override public List<class_2561> method_10855() { return siblings; }

	/** Translation key, or null for a literal. */
	public String key() { return key; }

	@Override public String getString() {
		StringBuilder sb = new StringBuilder();
		if (literal != null) sb.append(literal);
		else {
			String format = class_2477.method_10517().method_4679(key);
			Matcher m = ARG.matcher(format);
			int next = 0;
			while (m.find()) {
				int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
				// An index past the arguments gives empty text here, where the game shows the
				// whole format string unfilled.
				Object a = i < args.length ? args[i] : "";
				m.appendReplacement(sb, Matcher.quoteReplacement(a instanceof class_5348 t ? t.getString() : String.valueOf(a)));
			}
			m.appendTail(sb);
		}
		for (class_2561 s : siblings) sb.append(s.getString());
		return sb.toString();
	}

	@Override public String toString() { return getString(); }
}
