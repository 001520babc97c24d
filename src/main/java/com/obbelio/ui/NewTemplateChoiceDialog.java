/*
 * Modal OK/Cancel dialog that asks for a new template name and for a template to build from,
 * picked in a MultipleChoicePanel. The name label, the field and a second label are stacked in a
 * vertical box above the choices. The whole stack sits in a scroll pane in the content pane's
 * center. getChoice answers only when OK was pressed, while getTemplateName returns the field text
 * whether or not OK was pressed.
 */
package com.obbelio.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NewTemplateChoiceDialog extends DefaultOkCancelDialog {
    private final MultipleChoicePanel choices;
    private final JTextField templateName;

    public NewTemplateChoiceDialog(String pTitle, String[] pChoices, int pType) {
        this(pTitle, pChoices, null, pType);
    }

    public NewTemplateChoiceDialog(String pTitle, String[] pChoices,
                                   String pDefaultChoice, int pType) {
        super(IQApp.instance(), pTitle, true);

        // This constructor selects the first button, so a single-choice list has a selection even
        // when no default matches.
        choices = new MultipleChoicePanel(pChoices, pDefaultChoice, pType);

        templateName = new JTextField();

        JComponent upperPane = new Box(BoxLayout.Y_AXIS);
        JComponent labelPane = new Box(BoxLayout.X_AXIS);
        labelPane.add(new JLabel("New template name:"));
        labelPane.add(Box.createHorizontalStrut(20));
        // In a horizontal box, a vertical strut has no width but holds the row to at least 10
        // pixels high, which spaces the rows apart.
        labelPane.add(Box.createVerticalStrut(10));
        labelPane.add(Box.createHorizontalGlue());
        labelPane.add(Box.createVerticalGlue());
        upperPane.add(labelPane);

        JComponent textFieldPane = new Box(BoxLayout.X_AXIS);
        textFieldPane.add(Box.createHorizontalStrut(27));
        textFieldPane.add(templateName);
        textFieldPane.add(Box.createVerticalStrut(30));
        textFieldPane.add(Box.createHorizontalGlue());
        textFieldPane.add(Box.createVerticalGlue());
        // Pinning the preferred, minimum and maximum sizes to 200 by 20 stops the horizontal box
        // from stretching the field across the dialog.
        templateName.setPreferredSize(new Dimension(200, 20));
        templateName.setMaximumSize(new Dimension(200, 20));
        templateName.setMinimumSize(new Dimension(200, 20));
        upperPane.add(textFieldPane);

        JComponent label2Pane = new Box(BoxLayout.X_AXIS);
        label2Pane.add(new JLabel("Select template to build from:"));
        label2Pane.add(Box.createHorizontalStrut(20));
        label2Pane.add(Box.createVerticalStrut(40));
        label2Pane.add(Box.createHorizontalGlue());
        label2Pane.add(Box.createVerticalGlue());
        upperPane.add(label2Pane);

        JComponent pane = (JComponent) getContentPane();
        JComponent rezPane = new Box(BoxLayout.Y_AXIS);
        rezPane.add(upperPane);
        rezPane.add(choices);


        JFastScrollPane scrollPane = new JFastScrollPane(rezPane);

        scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        pane.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Returns null after Cancel, so callers can tell a dismissed dialog from a real choice.
     */
    public String getChoice() {
        if (isOkPressed())
            return choices.getChoice();
        else
            return null;
    }

    public String getTemplateName() {
        return templateName.getText();
    }

}
