/*
 * Text cleaning: a bio drops § and control characters, folds every whitespace run (tabs too) and
 * is cut to bioMax; a letter folds every whitespace run, tabs and newlines included, drops § and
 * other controls, and is cut at 500 characters.
 */
package com.melmenix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextRulesTest {
	@Test
	void bioAndLetterAreCleanedTheirOwnWay() {
		assertEquals("hi there x", TcServer.sanitizeBio("  hi\u0001  there \u00a7\u00a7x"));
		assertEquals("hi there", TcServer.sanitizeBio("hi\tthere"));
		String longBio = "a".repeat(119) + " b" + "c".repeat(10);
		assertEquals("a".repeat(119), TcServer.sanitizeBio(longBio));
		assertEquals("a b c", TcMail.clean("  a \n\n b\tc\u0000 "));
		assertEquals("bc", TcMail.clean("b§c"));
		assertEquals(500, TcMail.clean("x".repeat(600)).length());
	}
}
