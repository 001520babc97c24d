package com.obbelio.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obbelio.ui.image.ImageEditorTab;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

import org.junit.jupiter.api.Test;

class WrapFilterTest {

    @Test
    void aWordTypedPastTheWidthGoesToTheNextLineAsAWordOfItsOwn() throws Exception {
        // Width in characters: "aaa bbb ddd" is too long for 10, so "ddd" moves down.
        JTextArea notes = new JTextArea();
        assertEquals(List.of("aaa", "bbb", "ddd", "ccc"), typeAtEndOfFirstLine(notes, new DocumentWrapFilter(notes, 3, 10), "aaa bbb\nccc", " ddd"));

        // The photo caption's filter, as the image editor sets it: two lines, widths in points.
        JTextArea caption = new JTextArea();
        assertEquals(List.of("Leaning", "fence", "post", "and", "a", "cracked", "footing", "by", "the", "garage", "near", "the", "gate"),
                typeAtEndOfFirstLine(caption, new DocumentPdfWrapFilter(caption, 2, ImageEditorTab.CAPTION_MAX_WIDTH),
                        "Leaning fence post\nnear the gate", " and a cracked footing by the garage"));
    }

    /** The words of the text after typing the addition at the end of its first line. */
    private static List<String> typeAtEndOfFirstLine(JTextArea area, DocumentFilter filter, String text, String addition) throws Exception {
        area.setText(text);
        ((AbstractDocument) area.getDocument()).setDocumentFilter(filter);
        int end = text.indexOf('\n');
        area.setCaretPosition(end);
        area.getDocument().insertString(end, addition, null);
        assertEquals(2, area.getText().split("\n").length, area.getText());
        return Arrays.asList(area.getText().trim().split("\\s+"));
    }
}
