/*
 * Blocked-word list for mail. load() (re)reads words.txt from the config folder, one entry a line,
 * skipping blank lines and lines that start with '#', and returns how many entries it kept; a
 * missing file gives an empty list. blocked() is true when any entry stands in the text as whole
 * words, ignoring case.
 */
package com.melmenix.server;

import com.melmenix.MelmeNix;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Palavras bloqueadas no correio (config/melmenix/words.txt). */
public final class WordFilter {

    /**
     * One pattern per entry; replaced as a whole by load(), so readers never see a half-built list.
     */
    private static volatile List<Pattern> entries = List.of();

    private WordFilter() {}

    public static int load() {
        Path file = TcConfig.dir().resolve("words.txt");
        List<Pattern> out = new ArrayList<>();
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String w = line.strip();
                    if (w.isEmpty() || w.startsWith("#")) continue;
                    // Letters, digits and '_' may not touch the entry on either side.
                    out.add(Pattern.compile("(?<![\\p{L}\\p{N}_])" + Pattern.quote(w) + "(?![\\p{L}\\p{N}_])",
                            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
                }
            }
        } catch (Exception e) {
            MelmeNix.LOGGER.warn("words.txt unreadable: {}", e.toString());
        }
        entries = List.copyOf(out);
        return out.size();
    }

    public static boolean blocked(String text) {
        for (Pattern p : entries) if (p.matcher(text).find()) return true;
        return false;
    }
}
