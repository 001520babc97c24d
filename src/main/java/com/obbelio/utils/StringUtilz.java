/*
 * Static text helpers that keep the first lines of a text, wrap it into at most two lines and find
 * a whole-word occurrence, behaving like the methods of the same names in StringUtils.
 */
package com.obbelio.utils;

import java.util.Vector;

public class StringUtilz {

    /**
     * lines is the number of extra newlines allowed: 0 keeps only the first line, and text with
     * fewer newlines comes back whole.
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
     * A piece ends at its last space, which is dropped; with no space it is cut at exactly
     * maxWidth, so "abcdefg" with maxWidth 3 gives "abc", "def" and "g".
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
            } else if (lineWidth > maxWidth) {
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

        // Pieces after the third are discarded, and the joined second line is cut to maxWidth.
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

    public static int lastIndexOfWord(String str, String word) {
        int index = str.lastIndexOf(word);
        // Rejects matches touching a letter or digit on either side, so "is" searched in "this"
        // gives -1.
        while (index >= 0 &&
                (index > 0 && Character.isLetterOrDigit(str.charAt(index - 1)) ||
                 index + word.length() < str.length() && Character.isLetterOrDigit(str.charAt(index + word.length())))) {
            index = str.lastIndexOf(word, index-1);
        }
        return index;
    }
}
