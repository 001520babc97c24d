package com.obbelio.ui.spellcheck;

import com.swabunga.spell.event.DocumentWordTokenizer;
import com.swabunga.spell.swing.autospell.AutoSpellConstants;

import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

/**
 * Word tokenizer whose replacement keeps the character attributes of the word it replaces, so a
 * corrected word inside a hyperlink stays part of the link. The library's own replacement inserts
 * the new word without attributes.
 */
public class AttributesAwareDocumentWordTokenizer extends DocumentWordTokenizer {

    private final Document document;

    public AttributesAwareDocumentWordTokenizer(Document document) {
        super(document);
        this.document = document;
    }

    /**
     * The attributes are taken from the first character of the current word. The misspelling mark
     * is not carried over to the corrected word.
     */
    @Override
    public void replaceWord(String newWord) {
        int pos = getCurrentWordPosition();
        if (pos == -1 || !(document instanceof StyledDocument)) {
            super.replaceWord(newWord);
            return;
        }

        StyledDocument styledDocument = (StyledDocument) document;
        SimpleAttributeSet attributes = new SimpleAttributeSet(styledDocument.getCharacterElement(pos).getAttributes());
        attributes.removeAttribute(AutoSpellConstants.wordMisspelled);

        super.replaceWord(newWord);
        styledDocument.setCharacterAttributes(pos, newWord.length(), attributes, true);
    }
}
