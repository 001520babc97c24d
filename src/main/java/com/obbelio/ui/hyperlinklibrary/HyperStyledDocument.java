package com.obbelio.ui.hyperlinklibrary;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Styled document of HyperTextPane. It can cap its length, and can tell its listeners that the text
 * is empty when no edit did so.
 */
public class HyperStyledDocument extends DefaultStyledDocument {

    /**
     * Maximum length; 0 or less means no limit.
     */
    private int limit;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Inserted text is cut to the room left under the limit.
     */
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        super.insertString(offs, fit(str, 0), a);
    }

    /**
     * Checked here as well, because with a document filter a replace does not go through
     * insertString.
     */
    @Override
    public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        super.replace(offset, length, fit(text, length), attrs);
    }

    /**
     * Sends listeners a remove event with no length, for text that became empty without an edit
     * (a fresh document). Listeners read the whole text again.
     */
    public void fireEmptyTextUpdate() {
        fireRemoveUpdate(new DefaultDocumentEvent(0, 0, DocumentEvent.EventType.REMOVE));
    }

    /**
     * Cuts str to what fits once removed characters are gone; example: limit 10, length 8, nothing
     * removed, "abcd" gives "ab".
     */
    private String fit(String str, int removed) {
        if (limit <= 0 || str == null) {
            return str;
        }
        int room = Math.max(0, limit - (getLength() - removed));
        return str.length() > room ? str.substring(0, room) : str;
    }
}
