/*
 * Lays out choices as radio buttons for single choice, or check boxes for multiple choice, in one
 * or two columns, and reports the selection as a string. The choices are split into left and right
 * arrays. Each array goes to a OneColumnChoicePanel that shares this panel's ButtonGroup and
 * button list, so radio buttons in both columns exclude each other and getChoice sees every button
 * in choice order. The first button can optionally be selected once both columns exist.
 */
package com.obbelio.ui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

public class MultipleChoicePanel extends JPanel {

    public final static int SINGLE_CHOICE = 0;
    public final static int MULTIPLE_CHOICE = 1;
    /**
     * Holds the buttons of both columns, with the left column first; the column panels append to
     * this list.
     */
    private final ArrayList mButtons;
    private final ButtonGroup mChoiceButtonGroup = new ButtonGroup();
    private final int mType;
    private OneColumnChoicePanel leftPanel;
    private OneColumnChoicePanel rightPanel;
    private boolean mIsFirstChoice;

    public MultipleChoicePanel(String[] pChoices, int pType) {
        this(pChoices, null, pType, true);
    }

    public MultipleChoicePanel(String[] pChoices, String pDefaultChoice, int pType) {
        this(pChoices, pDefaultChoice, pType, true);
    }

    /**
     * With pIsFirstChoice true the first button, if there is one, is selected below.
     */
    public MultipleChoicePanel(String[] pChoices, String pDefaultChoice, int pType,
                               boolean pIsFirstChoice) {
        mType = pType;
        mButtons = new ArrayList();
        mIsFirstChoice = pIsFirstChoice;

        //separate string
        String[] leftChoices = null;
        String[] rightChoices = null;
        // Up to 10 choices fill a single left column.
        if (pChoices.length <= 10) {
            leftChoices = new String[pChoices.length];
            //left side choices
            for (int i = 0; i < pChoices.length; i++) {
                leftChoices[i] = pChoices[i];
            }
        }
        // From 11 to 20 choices, the first 10 go left and the rest go right; for example, 14
        // choices split into 10 and 4.
        if (10 < pChoices.length && pChoices.length <= 20) {
            leftChoices = new String[10];
            rightChoices = new String[pChoices.length - 10];
            for (int i = 0; i < 10; i++) {
                leftChoices[i] = pChoices[i];
            }
            for (int i = 0; i < pChoices.length - 10; i++) {
                rightChoices[i] = pChoices[i + 10];
            }
        }
        // Above 20 choices, the list is halved and the odd one goes left. For example, 25 gives 12
        // + 1 = 13 on the left and 12 on the right, and right index i reads pChoices[i + 12 + 1],
        // starting at pChoices[13].
        if (pChoices.length > 20) {
            leftChoices = new String[pChoices.length / 2 + divisionalRemider(pChoices.length)];
            rightChoices = new String[pChoices.length / 2];

            //left side choices
            for (int i = 0; i < pChoices.length / 2 + divisionalRemider(pChoices.length); i++) {
                leftChoices[i] = pChoices[i];
            }

            for (int i = 0; i < pChoices.length / 2; i++) {
                rightChoices[i] = pChoices[(i + pChoices.length / 2) + divisionalRemider(pChoices.length)];
            }
        }
        // The left column is built first, so mButtons.get(0) is the button for pChoices[0]. With
        // no choices at all, this column has no buttons.
        leftPanel = new OneColumnChoicePanel(leftChoices, pDefaultChoice, pType, mChoiceButtonGroup, mButtons);

        //added another box to add left side and right side
        JComponent multiplePanel = new Box(BoxLayout.X_AXIS);
        multiplePanel.add(Box.createHorizontalStrut(0));
        multiplePanel.add(leftPanel, BorderLayout.WEST);
        multiplePanel.add(Box.createGlue());

        // Without a right column, a 300-pixel strut keeps the panel about as wide as the
        // two-column layout.
        if (rightChoices != null && rightChoices.length > 0) {
            rightPanel = new OneColumnChoicePanel(rightChoices, pDefaultChoice, pType, mChoiceButtonGroup, mButtons);
            multiplePanel.add(Box.createHorizontalStrut(120));
            multiplePanel.add(Box.createGlue());
            multiplePanel.add(Box.createHorizontalStrut(20));
            multiplePanel.add(Box.createGlue());
            multiplePanel.add(rightPanel, BorderLayout.WEST);
            multiplePanel.add(Box.createHorizontalStrut(45));
        } else {
            multiplePanel.add(Box.createHorizontalStrut(300));
            multiplePanel.add(Box.createGlue());
        }
        JToggleButton button;
        // This runs after both columns are built, so index 0 is the first choice. In single-choice
        // mode, the shared group allows one selection, so this replaces any default the columns
        // preselected. In multiple-choice mode, defaults stay selected and the first box is added
        // to them.
        if (mIsFirstChoice && !mButtons.isEmpty()) {
            mIsFirstChoice = false;
            button = (JToggleButton) mButtons.get(0);
            button.setSelected(true);
        }
        add(multiplePanel);
    }

    /**
     * In single-choice mode, returns the selected radio button's action command, which the column
     * panels set to its choice text. Otherwise, returns the texts of the selected check boxes in
     * list order joined by ", ", for example "A, C", or an empty string when none are selected.
     */
    public String getChoice() {
        String choice = null;
        if (mType == SINGLE_CHOICE) {
            // Null when nothing is selected. A selection exists once the first button or a
            // matching default has been selected.
            if (mChoiceButtonGroup.getSelection() != null)
                choice = mChoiceButtonGroup.getSelection().getActionCommand();
        } else {
            JCheckBox checkBox;
            Iterator iterator;

            choice = "";
            boolean first = true;
            for (iterator = mButtons.iterator(); iterator.hasNext(); ) {
                checkBox = (JCheckBox) iterator.next();
                if (checkBox.isSelected()) {
                    if (!first) choice += ", ";
                    choice += checkBox.getText();
                    if (first) first = false;

                } //end if statement
            } //end for loop

        } //end else statement
        return choice;
    } //end getChoice

    /**
     * Walks only the ButtonGroup. The column panels add only radio buttons to it, so in
     * multiple-choice mode there is nothing to enable or disable.
     */
    public void setEnable(boolean isEnable) {
        Enumeration elements = mChoiceButtonGroup.getElements();
        JRadioButton radioButton;
        while (elements.hasMoreElements()) {
            radioButton = (JRadioButton) elements.nextElement();
            radioButton.setEnabled(isEnable);
        }
    }

    /**
     * Returns 1 for an odd number and 0 for an even one; a negative odd number gives -1 from %,
     * which still returns 1.
     */
    public int divisionalRemider(int number) {
        if (number % 2 == 0) return 0;
        else return 1;
    }
} //end of class
