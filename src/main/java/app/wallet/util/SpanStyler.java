/*
 * Builds SpannableStringBuilder text in which every occurrence of given substrings is made bold,
 * and optionally coloured, and strips accents from text. All span methods find positions through
 * indexesOf and then cover each match with spans that do not extend to text inserted at their
 * edges.
 */
package app.wallet.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;

public final class SpanStyler {

    /**
     * Shared instance; the private constructor makes this the only way to reach the helpers.
     */
    public final static SpanUtils utils = new SpanUtils();

    public static final class SpanUtils {

        private SpanUtils() {
        }

        // Start positions of every (possibly overlapping) occurrence of wordToFind in content.
        private final List<Integer> indexesOf(String content, String wordToFind) {

            // A lookahead matches zero characters, so overlapping matches are all found. For
            // content "aaa" and word "aa", the results are 0 and 1. Quoting makes regex characters
            // in wordToFind match literally. An empty word matches at every position from 0 to the
            // content length.
            Pattern word = Pattern.compile("(?=(" + Pattern.quote(wordToFind) + "))");
            Matcher match = word.matcher(content);

            ArrayList<Integer> indices = new ArrayList<>();
            while(match.find()) {
               indices.add(match.start());
            }
            // The comma-joined list is built only for the log line below.
            String val = "";
            for (int v : indices) {
                val += v + ",";
            }

            app.wallet.core.util.AppLogger.Companion.log("MEOXXX: indexesOf: " + content +" - " + wordToFind + " - " + val);
            return indices;

        }

        @NotNull
        public final SpannableStringBuilder boldSpans(@NotNull String content, @NotNull String... boldTexts) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(content);

            // Each text is searched separately. Where matches of different texts overlap, their
            // bold spans simply stack.
            for (String bt : boldTexts) {
                List<Integer> indexes = indexesOf(content, bt);
                for (int index : indexes) {
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), index, index + bt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return spannableStringBuilder;
        }

        @NotNull
        public final SpannableStringBuilder boldWithColor(@NotNull String content, int color, @NotNull String boldText) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(content);

            List<Integer> indexes = indexesOf(content, boldText);
            for (int index : indexes) {
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), index, index + boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // -1 means no colour. Because -1 is also opaque white as an ARGB int, white can
                // never be applied through this parameter.
                if (color != -1) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(color), index, index + boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return spannableStringBuilder;
        }

        @NotNull
        public final SpannableStringBuilder boldListWithColor(@NotNull String content, @NotNull List<String> boldTexts, int color) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(content);

            for (String s2 : boldTexts) {
                // Each list entry gets its own bold span at every match, plus a colour span when a
                // colour is given.
                List<Integer> indexes = indexesOf(content, s2);
                for (int index : indexes) {
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), index, index + s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (color != -1) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), index, index + s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            return spannableStringBuilder;
        }

        @NotNull
        public final String removeAccents(@NotNull String text) {
            // NFD splits accented letters into a base letter plus combining marks, so "é" becomes
            // "e" followed by a combining acute. The regex below then removes the mark, leaving
            // "e".
            String normalize = Normalizer.normalize(text, Normalizer.Form.NFD);
            return new Regex("[\\p{InCombiningDiacriticalMarks}]").replace(normalize, "");
        }
    }

}
