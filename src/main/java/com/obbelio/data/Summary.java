/*
 * Holds a named block of text with dirty tracking from DataObject. The text can be set or appended
 * directly, or regenerated from an Inspection by an optional SummaryStrategy.
 */
package com.obbelio.data;

public class Summary extends DataObject {

    public Summary() {
        this("", null);
    }

    /**
     * The copy shares the same strategy object but gets its own name and text buffer.
     */
    public Summary(Summary o) {
        super(o);
        mStrategy = o.mStrategy;
        mName = new String(o.mName);
        mText = new StringBuffer(o.mText.toString());
    }

    public Object clone() {
        return new Summary(this);
    }

    public Summary(String pName, SummaryStrategy pStrategy) {
        // Set to "" before setName so that the equals call inside setName has a non-null receiver.
        mName = "";
        mText = new StringBuffer();
        setName(pName);
        mStrategy = pStrategy;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        // The object is marked dirty only when the name changes; a null argument counts as a
        // change and is stored as "".
        updateDirty(!mName.equals(pName));
        mName = pName == null ? "" : pName;
    }

    public SummaryStrategy getStrategy() {
        return mStrategy;
    }

    public void setStrategy(SummaryStrategy pStrategy) {
        mStrategy = pStrategy;
    }

    public void updateSummary(Inspection pInspection) {
        // Without a strategy the text is left unchanged.
        if (mStrategy != null)
            setText(mStrategy.generateSummary(pInspection));
    }

    public String getText() {
        return mText.toString();
    }

    public void appendText(String pText) {
        mText.append(pText);
        updateDirty(true);
    }

    public void setText(String pText) {
        updateDirty(!mText.toString().equals(pText));
        // Clears the buffer first, so a null argument leaves the text empty.
        mText.setLength(0);
        if (pText != null)
            mText.append(pText);
    }

    private SummaryStrategy mStrategy;
    private String mName;
    private final StringBuffer mText;
}
