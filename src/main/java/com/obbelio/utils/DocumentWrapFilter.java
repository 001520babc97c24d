package com.obbelio.utils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * Like DocumentPdfWrapFilter, but widths are plain character counts; each edit rewraps the
 * document to them and to at most maxHeight lines.
 */
public class DocumentWrapFilter extends DocumentFilter {

    private JTextComponent comp;
    private int[] maxWidth;
    private int maxHeight;
    private int reserveHeadChars = 0;

    public DocumentWrapFilter(JTextComponent comp, int maxHeight, int maxWidth) {
        this.comp = comp;
        this.maxWidth = new int[] {maxWidth};
        this.maxHeight = maxHeight;
    }

    public DocumentWrapFilter(JTextComponent comp, int maxHeight, int... maxWidth) {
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

    /**
     * Lines past the array reuse the last width, e.g. {40, 30} gives 30 from line 1 on.
     */
    private int getMaxWidth(int lineNum) {
        if (lineNum >= maxWidth.length) {
            return maxWidth[maxWidth.length - 1];
        }

        return maxWidth[lineNum];
    }

    /**
     * Returns the index of the last character of the last full word ending before breakIndex.
     * @param s - string
     * @param breakIndex - break index
     */
    private static int getLastFullWordEnd(String s, int breakIndex) {
        if (s.charAt(breakIndex + 1) != ' ') { // only process if index +1 is not space
            while (breakIndex >= 0 && s.charAt(breakIndex) != ' ') breakIndex--;
        }

        // skip the spaces back to the end of the previous word

        while (breakIndex >= 0 && s.charAt(breakIndex) == ' ') breakIndex--;


        return breakIndex;
    }

    /**
     * s must be longer than maxWidth. A word crossing the limit moves to the next line unless
     * longer than maxWidth, which is cut there: "hello world", 8 gives 6.
     */
    private static int getBreakPos(String s, int maxWidth, boolean isLastLine) {
        if (isLastLine) {
            return maxWidth;
        }

        // if last 2 characters are ' ' (space) break
        int breakIndex = maxWidth;

        if (s.charAt(breakIndex - 1) != ' ' && s.charAt(breakIndex) != ' ') {
            int wordEnd = breakIndex;
            breakIndex--; // move to previous character (non-space)
            while (breakIndex >= 0 && s.charAt(breakIndex) != ' ') breakIndex--;
            while (wordEnd < s.length() && s.charAt(wordEnd) != ' ') wordEnd++;

            if (wordEnd - breakIndex - 1> maxWidth) {
                breakIndex = maxWidth;
            } else {
                breakIndex ++;
            }
        }
        return breakIndex;
    }

    private void update(FilterBypass fb) throws BadLocationException {
        int caretPos = comp.getCaretPosition();

        String origText = fb.getDocument().getText(0, fb.getDocument().getLength());

        String text = origText
                .replaceAll("\r", ""); // remove all \r, to express line breaks as \n
        // Limit -1 keeps trailing empty lines.
        String lines[] = text.split("\n", -1);

        // got last lastLine to avoid processing it, because it may become just too long because of
        // wrapping >maxHeight lines, but we cannot wrap it anymore

        String lastLine = null;

        StringBuffer result = new StringBuffer(text.length() + 5);

        // Text in lines past maxHeight is dropped.
        for (int i = 0; i < lines.length && i < maxHeight; i++) {
            boolean isLastInArray = (i + 1 >= lines.length);

            int curLineMaxWidth = getMaxWidth(i);

            if (lines[i].length() > curLineMaxWidth) {
                // if last 2 characters are ' ' (space) break
                // if last 2 characters are non ' ' then find breaking position
                int breakIndex = getBreakPos(lines[i], curLineMaxWidth, i >= maxHeight - 1);

                if (isLastInArray) {
                    lastLine = lines[i].substring(breakIndex);
                } else {
                    // Overflow joins the next line and is wrapped with it; the line break between
                    // them becomes a space, so the words stay apart.
                    lines[i + 1] = lines[i].substring(breakIndex) + " " + lines[i + 1];
                }

                lines[i] = lines[i].substring(0, breakIndex);

                // A caret at or after the break shifts right for the inserted newline.
                if (result.length() + breakIndex <= caretPos) caretPos ++;
            }

            result.append(lines[i]);
            if (!isLastInArray) result.append('\n');
        }


        // When lastLine is set, every array line was appended, so this is the output line count.
        int resultLines = lines.length;

        // need to handle the last line because we were not processing it
        // it should be limited to last possible line

        // make sure last line is wrapped to avoid a too long last line

        if (lastLine != null) {
            int curLineMaxWidth = getMaxWidth(resultLines);

            while (lastLine.length() > curLineMaxWidth && resultLines < maxHeight) {
                result.append('\n');

                int breakIndex = getBreakPos(lastLine, curLineMaxWidth, resultLines >= maxHeight - 1);
                result.append(lastLine.substring(0, breakIndex));

                lastLine = lastLine.substring(breakIndex);
                resultLines++;

                if (result.length() <= caretPos) caretPos++;
            }

            // If maxHeight is already reached, the rest of lastLine is lost.
            if (resultLines < maxHeight) {
                result.append('\n');
                result.append(lastLine);
                resultLines ++;
            }
        }

        // Truncation can shorten the text below the caret.
        if (caretPos > result.length()) caretPos = result.length();

        text = result.toString();
        // Rewrites only on change; FilterBypass calls do not re-enter this filter.
        if (!origText.equals(text)) {
            fb.remove(0, fb.getDocument().getLength());
            fb.insertString(0, text, null);

            comp.setCaretPosition(caretPos);
        }
    }

    @Override
    public void insertString(FilterBypass fb, int offs, String str, AttributeSet attributes) throws BadLocationException
    {
        // Edits before reserveHeadChars are ignored, keeping the head intact.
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
        if (offset >= reserveHeadChars) {
            fb.remove(offset, length);

            update(fb);
        }
    }
 }
