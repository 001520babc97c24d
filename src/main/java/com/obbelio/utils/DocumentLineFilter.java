/*
 * Swing document filter that caps how many '\n' characters a text may hold; edits pass only while
 * the resulting count stays below the limit, and a refused replace may show a one-time tooltip.
 */
package com.obbelio.utils;

import com.obbelio.ui.hyperlinklibrary.OneTimeTooltip;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

public class DocumentLineFilter extends DocumentFilter {
    int _maxLines;

    public DocumentLineFilter(int maxLines) {
        _maxLines = maxLines;
    }

    @Override
    public void insertString(FilterBypass fb, int offs, String str, AttributeSet attributes) throws BadLocationException
    {
        Document doc = fb.getDocument();
        // Counts newlines, not lines: with a limit of 3 the text may hold at most two '\n', i.e.
        // three lines. A refused insert is dropped without any notice.
        int lines = StringUtils.linesCount(doc.getText(0, doc.getLength())) + StringUtils.linesCount(str);
        if (lines < _maxLines) {
            fb.insertString(offs, str, attributes);
        }
    }

    @Override
    public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet attributes) throws BadLocationException {
        Document doc = fb.getDocument();
        int addedLinesCount = StringUtils.linesCount(str);
        // Text without a newline cannot raise the count, so it is applied even when the document
        // already sits at the limit.
        if (addedLinesCount == 0) {
            fb.replace(offs, length, str, attributes);
            return;
        } else {
            int existingLinesCount = StringUtils.linesCount(doc.getText(0, doc.getLength()));
            int removedLinesCount = StringUtils.linesCount(doc.getText(offs, length));

            int lines = existingLinesCount - removedLinesCount + addedLinesCount;
            if (lines < _maxLines) {
                fb.replace(offs, length, str, attributes);
            } else {
                // The tooltip is shown only when the document's "owner" property holds a
                // OneTimeTooltip; otherwise the refused edit is ignored silently.
                Object owner = fb.getDocument().getProperty("owner");
                if (owner instanceof OneTimeTooltip) {
                    ((OneTimeTooltip) owner).showOneTimeTooltip(String.format("Cannot edit text because maximum %s lines are allowed", _maxLines));
                }
            }
        }
    }
}
