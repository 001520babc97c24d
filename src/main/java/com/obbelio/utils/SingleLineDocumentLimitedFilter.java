/*
 * Lets every insert and replace through, then trims the document back to maxLength characters;
 * removals are not overridden and pass unchanged.
 */
package com.obbelio.utils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

public class SingleLineDocumentLimitedFilter extends DocumentFilter {
    private int maxLength;

    public SingleLineDocumentLimitedFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    private void update(FilterBypass fb) throws BadLocationException {
        Document doc = fb.getDocument();

        // Truncation drops the tail, not necessarily the new text: inserting "xy" at offset 0 into
        // "abc" with a limit of 4 leaves "xyab".
        if (doc.getLength() > maxLength) {
            fb.remove(maxLength, doc.getLength() - maxLength);
        }
    }

    @Override
    public void insertString(FilterBypass fb, int offs, String str, AttributeSet attributes) throws BadLocationException
    {
        // need to remove extra chars after insert
        fb.insertString(offs, str, attributes);

        update(fb);
    }

    @Override
    public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet attributes) throws BadLocationException {
        fb.replace(offs, length, str, attributes);

        update(fb);
    }
 }
