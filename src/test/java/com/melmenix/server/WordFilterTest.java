/*
 * WordFilter's rules: entries from words.txt (blank and '#' lines skipped), matched as whole words
 * ignoring case; a missing file gives no entries.
 */
package com.melmenix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WordFilterTest {
	@TempDir Path dir;

	@Test
	void entriesMatchAsWholeWordsIgnoringCase() throws Exception {
		// The game folder must be set first, because load reads words.txt from under
		// TcConfig.dir().
		FabricLoader.getInstance().setGameDir(dir);
		// There is no words.txt yet, so load reports 0 entries and nothing is blocked.
		assertEquals(0, WordFilter.load());
		assertFalse(WordFilter.blocked("anything"));
		Files.createDirectories(TcConfig.dir());
		// The comment line and the blank line are skipped, and the spaces around " Idiota " do not
		// stop it from matching, which leaves two entries.
		Files.writeString(TcConfig.dir().resolve("words.txt"), "# comment\n\n  Idiota \nvai embora\n");
		assertEquals(2, WordFilter.load());
		// The match ignores case, and "!" ends the word, so "IDIOTA!" still matches.
		assertTrue(WordFilter.blocked("seu IDIOTA!"));
		assertTrue(WordFilter.blocked("ei, Vai Embora agora"));
		// "idiotas" and "idiotice" only contain the entry inside longer words, so they do not
		// match.
		assertFalse(WordFilter.blocked("idiotas e idiotice"));
		// The underscore joins "embora" to "ja" as one word, so the two-word entry does not match.
		assertFalse(WordFilter.blocked("vai embora_ja"));
		// The comment line was skipped, so its own text is not an entry.
		assertFalse(WordFilter.blocked("# comment"));
	}
}
