package com.obbelio.utils;

import com.obbelio.data.FopUtils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * Rewraps the whole document after each accepted edit so each line fits a character limit FopUtils
 * gives for its width, keeping at most maxHeight lines.
 */
public class DocumentPdfWrapFilter extends DocumentFilter {

    private JTextComponent comp;
    private int[] maxWidth;
    private int maxHeight;
    private int reserveHeadChars = 0;

    public DocumentPdfWrapFilter(JTextComponent comp, int maxHeight, int maxWidth) {
        this.comp = comp;
        this.maxWidth = new int[] {maxWidth};
        this.maxHeight = maxHeight;
    }

    public DocumentPdfWrapFilter(JTextComponent comp, int maxHeight, int... maxWidth) {
        this.comp = comp;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void setMaxWidths(int... maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * For caption field, to reserve space for caption header
     */
    public void setReserveHeadChars(int reserveHeadChars) {
        this.reserveHeadChars = reserveHeadChars;
    }
    public int getReserveHeadChars() {
        return this.reserveHeadChars ;
    }

    /**
     * Lines past the array reuse the last width: with {100, 80}, line 1 onward gets 80.
     */
    private int getMaxWidth(int lineNum) {
        if (lineNum >= maxWidth.length) {
            return maxWidth[maxWidth.length - 1];
        }

        return maxWidth[lineNum];
    }


    /**
     * Callers pass s longer than maxLength. The last allowed line is cut hard; otherwise a word
     * crossing the limit moves to the next line, unless longer than maxLength. E.g. "one two
     * three", 9 gives 8: "one two " and "three".
     */
    private static int getBreakPos(String s, int maxLength, boolean isLastLine) {
        if (isLastLine) {
            return maxLength;
        }

        // if last 2 characters are ' ' (space) break
        int breakIndex = maxLength;

        if (s.charAt(breakIndex - 1) != ' ' && s.charAt(breakIndex) != ' ') {
            int wordEnd = breakIndex;
            breakIndex--; // move to previous character (non-space)
            while (breakIndex >= 0 && s.charAt(breakIndex) != ' ') breakIndex--;
            while (wordEnd < s.length() && s.charAt(wordEnd) != ' ') wordEnd++;

            if (wordEnd - breakIndex - 1> maxLength) {
                breakIndex = maxLength;
            } else {
                breakIndex ++;
            }
        }
        return breakIndex;
    }

    private void update(FilterBypass fb) throws BadLocationException {
        int caretPos = comp.getCaretPosition();

        String origText = fb.getDocument().getText(0, fb.getDocument().getLength());

        String text = origText.replaceAll("\r", ""); // remove all \r, to express line breaks as \n
        // Limit -1 keeps trailing empty strings, so a trailing newline survives.
        String lines[] = text.split("\n", -1);

        // got last lastLine to avoid processing it, because it may become just too long because of
        // wrapping >maxHeight lines, but we cannot wrap it anymore

        String lastLine = null;

        StringBuffer result = new StringBuffer(text.length() + 5);

        // Array lines beyond maxHeight are dropped.
        for (int i = 0; i < lines.length && i < maxHeight; i++) {
            boolean isLastInArray = (i + 1 >= lines.length);

            int curLineMaxLength = FopUtils.getCaptionLengthLimitByWidth(lines[i], getMaxWidth(i));

            if (lines[i].length() > curLineMaxLength) {
                // if last 2 characters are ' ' (space) break
                // if last 2 characters are non ' ' then find breaking position
                int breakIndex = getBreakPos(lines[i], curLineMaxLength, i >= maxHeight - 1);

                // Overflow is prepended to the next line so it wraps in turn, the line break
                // between them becoming a space; only the final line's overflow goes to lastLine.
                if (isLastInArray) {
                    lastLine = lines[i].substring(breakIndex);
                } else {
                    lines[i + 1] = lines[i].substring(breakIndex) + " " + lines[i + 1];
                }

                lines[i] = lines[i].substring(0, breakIndex);

                // A caret at or after the new break moves right for the added newline.
                if (result.length() + breakIndex <= caretPos) caretPos ++;
            }

            result.append(lines[i]);
            if (!isLastInArray) result.append('\n');
        }


        // lastLine is set only when all array lines fit under maxHeight, so this counts lines
        // already appended.
        int resultLines = lines.length;

        // need to handle the last line because we were not processing it
        // it should be limited to last possible line

        // make sure last line is wrapped to avoid a too long last line

        if (lastLine != null) {
            int curLineMaxLength = FopUtils.getCaptionLengthLimitByWidth(lastLine, getMaxWidth(resultLines));

            while (lastLine.length() > curLineMaxLength && resultLines < maxHeight) {
                result.append('\n');

                int breakIndex = getBreakPos(lastLine, curLineMaxLength, resultLines >= maxHeight - 1);
                result.append(lastLine.substring(0, breakIndex));

                lastLine = lastLine.substring(breakIndex);
                resultLines++;

                curLineMaxLength = FopUtils.getCaptionLengthLimitByWidth(lastLine, getMaxWidth(resultLines));

                if (result.length() <= caretPos) caretPos++;
            }

            // With no line left, the remaining overflow is discarded.
            if (resultLines < maxHeight) {
                result.append('\n');
                result.append(lastLine);
                resultLines ++;
            }
        }

        if (caretPos > result.length()) caretPos = result.length();

        text = result.toString();
        // FilterBypass calls skip this filter, so the rewrite does not recurse; null attributes
        // drop any styling.
        if (!origText.equals(text)) {
            fb.remove(0, fb.getDocument().getLength());
            fb.insertString(0, text, null);

            comp.setCaretPosition(caretPos);
        }
    }

    @Override
    public void insertString(FilterBypass fb, int offs, String str, AttributeSet attributes) throws BadLocationException
    {
        // Offsets inside the reserved head are refused; the newline count must stay below
        // maxHeight.
        if (offs >= reserveHeadChars) {
            Document doc = fb.getDocument();
            int lines = StringUtils.linesCount(doc.getText(0, doc.getLength())) + StringUtils.linesCount(str);
            if (lines < maxHeight) {
                fb.insertString(offs, str, attributes);
                update(fb);
            }
        }
    }

    @Override
    public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet attributes) throws BadLocationException {
        if (offs >= reserveHeadChars) {
            Document doc = fb.getDocument();
            int lines = StringUtils.linesCount(doc.getText(0, doc.getLength()))
                    - StringUtils.linesCount(doc.getText(offs, length))
                    + StringUtils.linesCount(str);

            if (lines < maxHeight) {
                fb.replace(offs, length, str, attributes);
                update(fb);
            }
        }
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        // Removal can join lines past their width, so it rewraps too.
        if (offset >= reserveHeadChars) {
            fb.remove(offset, length);

            update(fb);
        }
    }
 }
