package sensitive.word.filter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for a sensitive-word library (sensitive.word.filter.SensitiveWordFilter). The
 * dictionary holds one word a line (UTF-8); a text is checked case-insensitively for every word.
 * filter and match report the words found.
 */
public class SensitiveWordFilter {

    private static final List<String> words = new ArrayList<>();
    private static boolean initialized;

    public static class FilterResult {
        private final String sensitiveWords;

        FilterResult(String sensitiveWords) {
            this.sensitiveWords = sensitiveWords;
        }

        /** The words found, joined by commas; empty when there are none. */
        public String getSensitiveWords() {
            return sensitiveWords;
        }
    }

    public static class MatchResult {
        private final String matchedWord;

        MatchResult(String matchedWord) {
            this.matchedWord = matchedWord;
        }

        /** The words found, joined by commas; empty when there are none. */
        public String getMatchedWord() {
            return matchedWord;
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void init(InputStream dictionary) throws IOException {
        words.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(dictionary, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String word = line.trim();
                if (word.length() > 0) {
                    words.add(word.toLowerCase(Locale.ROOT));
                }
            }
        }
        initialized = true;
    }

    public static synchronized FilterResult filter(String text, char mask) {
        if (text == null) {
            return new FilterResult("");
        }
        String lower = text.toLowerCase(Locale.ROOT);
        Set<String> found = new LinkedHashSet<>();
        for (String word : words) {
            int from = lower.indexOf(word);
            while (from >= 0) {
                found.add(text.substring(from, from + word.length()));
                from = lower.indexOf(word, from + 1);
            }
        }
        return new FilterResult(String.join(",", found));
    }

    public static synchronized MatchResult match(String text, char mask) {
        return new MatchResult(filter(text, mask).getSensitiveWords());
    }
}
