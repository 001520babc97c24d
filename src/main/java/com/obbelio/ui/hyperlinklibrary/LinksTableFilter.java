package com.obbelio.ui.hyperlinklibrary;

import java.util.ArrayList;
import java.util.List;

import javax.swing.RowFilter;

/**
 * A filter that tests if a row in a table contains one of the words
 * in a filter string.
 */

final class LinksTableFilter extends RowFilter<Object, Object> {
    /**
     * Matches a single whitespace character or a comma, so "a, b" splits into "a", "", "b".
     * splitNoEmptyAndLowerCase drops the empty piece.
     */
    public static final String SPLIT_REGEX = "\\s|,";
    private String pattern;
    private String[] tokens;

    /**
     * Constructor.
     *
     * @param pattern the string of search tokens (white space and commas
     *                separate the tokens)
     */
    LinksTableFilter(String pattern) {
        this.pattern = pattern;
        this.tokens = splitNoEmptyAndLowerCase(pattern);
    }

    /**
     * Include an entry if the pattern has no tokens, if its hidden weight is -1,
     * or if a word in one of its columns contains one of the pattern tokens.
     */
    @Override
    public boolean include(Entry<? extends Object, ? extends Object> value) {

        if (this.tokens.length == 0) {
            return true;
        }

        // Hidden column with weight value is added to values. If this weight was set to -1, we do not filter this row.
        try {
            // A non-integer or missing weight throws here and is caught, so that row goes through
            // normal token matching.
            if (!value.getStringValue(3).isEmpty() && Integer.parseInt(value.getStringValue(3)) == -1) {
                return true; // Newly added rows carry the weight -1 and always stay visible
            }
        } catch (Exception e) {
            // Rows without an integer weight are filtered the normal way
        }

        // Column 3 is included in the scan, so its weight text is matched against the tokens like
        // any other column.
        for (int i = 0; i < value.getValueCount(); i++) {
            String col = value.getStringValue(i).toLowerCase();
            String[] words = splitNoEmptyAndLowerCase(col);
            for (String word : words) {
                for (String token : tokens) {
                    // This is a substring test: the token "doc" matches the words "docs" and
                    // "apidoc". One matching token is enough to include the row.
                    if (word.contains(token)) {
                        return true;
                    }
                }
            }
        }

        // None of the columns in the table contain at least one of the pattern tokens
        return false;
    }

    /**
     * Lower-case the string, split it by whitespace or comma and return only the non-empty tokens
     * @param str - string to be split
     * @return String array of tokens
     */
    public static String[] splitNoEmptyAndLowerCase(String str) {
        List<String> tokens = new ArrayList<>();

        // Example: "Foo,  Bar" gives the tokens foo and bar.
        for (String s: str.toLowerCase().split(SPLIT_REGEX)) {
            if (!s.isEmpty()) {
                tokens.add(s);
            }
        }

        String[] returnValue = new String[tokens.size()];

        return tokens.toArray(returnValue);
    }
}
