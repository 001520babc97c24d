/*
 * Static text helpers for pluralising, ", "-separated list membership, keeping the first lines of
 * a text, wrapping into at most two lines, whole-word search and newline counting.
 */
package com.obbelio.utils;

import java.util.Vector;

public class StringUtils {

    public static String plural(String str, int number) {
        return number == 1 ? str : str + "s";
    }

    public static String plural(int number) {
        return number == 1 ? "" : "s";
    }

    /**
     * Whether entry is one of the ", "-separated entries of list: "Apple, Pear" holds "Pear" but
     * not "Pea". A null list holds nothing.
     */
    public static boolean isEntryOf(String entry, String list) {
        return list != null && (", " + list + ", ").indexOf(", " + entry + ", ") > -1;
    }

    /**
     * Keeps lines+1 lines: each '\n' lowers the budget and the text is cut at the one that drives
     * it below zero, so lines=1 turns "a\nb\nc" into "a\nb".
     */
    public static String trimLines(String text, int lines) {
        int i;
        for (i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n' && --lines < 0) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    /**
     * Newlines become spaces and '\r' is dropped; pieces break at their last space, or hard at
     * maxWidth when none exists. With maxWidth 3, "ab cd" gives "ab" and "cd".
     */
    public static Object[] split(String str, int maxWidth) {
        str = str.replaceAll("\n", " ");
        str = str.replaceAll("\r", "");
        Vector<String> strSplit = new Vector<String>();
        int lineStart = 0;
        int lineWidth = 0;
        int lineLastSp = -1;

        for (int i = 0; i < str.length(); i++) {
            lineWidth++;
            if (str.charAt(i) == ' ') {
                lineLastSp = i;
            }
            else if (lineWidth > maxWidth) {
                strSplit.add(str.substring(lineStart,
                        lineLastSp >= 0 ? lineLastSp : lineStart + maxWidth));
                lineStart = lineLastSp >= 0 ? lineLastSp + 1 : lineStart + maxWidth;
                lineWidth = i - lineStart + 1;
                lineLastSp = -1;
            }
        }
        if (lineWidth > 0) {
            strSplit.add(str.substring(lineStart, lineStart + lineWidth));
        }
        return strSplit.toArray();
    }

    public static String wrap(String str, int maxWidth) {
        String result = "";
        Object strSplit[] = split(str, maxWidth);

        if (strSplit.length > 0) {
            result += strSplit[0];
        }

        // Only the first three pieces are used: the second line joins pieces two and three and is
        // cut to maxWidth.
        if (strSplit.length > 1) {
            String second =
                    strSplit[1] + (strSplit.length > 2 ? " " +
                            strSplit[2] : "");
            if (second.length() > maxWidth) {
                second = second.substring(0, maxWidth);
            }
            result += "\n" + second;
        }
        return result;
    }

    /**
     * Steps back through earlier matches until one has no letter or digit beside it; "cat" in "cat
     * concat" gives 0, and -1 when none qualifies.
     */
    public static int lastIndexOfWord(String str, String word) {
        int index = str.lastIndexOf(word);
        while (index >= 0 &&
                (index > 0 && Character.isLetterOrDigit(str.charAt(index - 1)) ||
                 index + word.length() < str.length() && Character.isLetterOrDigit(str.charAt(index + word.length())))) {
            index = str.lastIndexOf(word, index-1);
        }
        return index;
    }

    /**
     * Counts '\n' only, one less than the lines of the text: "a" gives 0, "a\nb" gives 1.
     */
    public static int linesCount(String text) {
        int result = 0;
        for (int i=0; i<text.length(); i++) {
            if (text.charAt(i) == '\n') {
                result++;
            }
        }
        return result;
    }
}
