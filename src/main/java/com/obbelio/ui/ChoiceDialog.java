/*
 * Modal OK/Cancel dialog owned by IQApp.instance() that lists the given choices in a scrolling
 * MultipleChoicePanel and reports the one picked.
 */
package com.obbelio.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class ChoiceDialog extends DefaultOkCancelDialog {
    private final MultipleChoicePanel choices;

    public ChoiceDialog(final String pTitle, final String[] pChoices, final int pType) {
        // Short form with no default choice and isFirstChoice set to true.
        this(pTitle, pChoices, null, pType, true);
    }

    public ChoiceDialog(final String pTitle, final String[] pChoices, final String pDefaultChoice, final int pType,
                        boolean isFirstChoice) {
        super(IQApp.instance(), pTitle, true);
        choices = new MultipleChoicePanel(pChoices, pDefaultChoice, pType, isFirstChoice);

        final JComponent pane = (JComponent) getContentPane();
        final JFastScrollPane scrollPane = new JFastScrollPane(choices);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        pane.add(scrollPane, BorderLayout.CENTER);
    }

    public String getChoice() {
        // Null when the dialog closed without OK, so callers can tell a cancel from a choice.
        return isOkPressed() ? choices.getChoice() : null;
    }
}
