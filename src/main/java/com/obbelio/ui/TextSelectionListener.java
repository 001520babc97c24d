/*
 * Keeps the selected-text value held by the shared EventManager in step with one text component.
 * The constructor registers the listener with the component, so the current selection is published
 * on each caret change and when the component gains an ancestor, and is cleared when the component
 * leaves its ancestor.
 */
package com.obbelio.ui;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

public class TextSelectionListener implements CaretListener, AncestorListener
{
    private final JTextComponent mTextComponent;

    public TextSelectionListener(JTextComponent pTextComponent)
    {
        super();
        mTextComponent = pTextComponent;

        // Both registrations are needed: the caret listener tracks selection changes, the ancestor
        // listener tracks the component entering or leaving its ancestor.
        mTextComponent.addCaretListener(this);
        mTextComponent.addAncestorListener(this);
    }

    @Override
    public void caretUpdate(CaretEvent pCaretEvent)
    {
        EventManager.instance().setSelectedText(mTextComponent.getSelectedText());
    }

    @Override
    public void ancestorAdded(AncestorEvent pAncestorEvent)
    {
        // Republishes on being added, so a selection that is already present becomes current
        // again.
        EventManager.instance().setSelectedText(mTextComponent.getSelectedText());
    }

    @Override
    public void ancestorMoved(AncestorEvent pAncestorEvent)
    {
    }

    @Override
    public void ancestorRemoved(AncestorEvent pAncestorEvent)
    {
        // Null is published, not the text, because once removed this component's selection no
        // longer applies.
        EventManager.instance().setSelectedText(null);
    }
}
