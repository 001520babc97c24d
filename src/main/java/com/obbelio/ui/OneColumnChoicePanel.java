package com.obbelio.ui;

import com.obbelio.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class OneColumnChoicePanel extends JPanel {

    public final static int SINGLE_CHOICE = 0;
    public final static int MULTIPLE_CHOICE = 1;
    private final List mOneColumnButtons;
    private final JComponent mButtonPanel = new Box(BoxLayout.Y_AXIS);
    private final int mType;
    private ButtonGroup mChoiceOneColumnButtonGroup;

    /**
     * Gives the panel its own group and list, so its selection covers this column alone.
     */
    public OneColumnChoicePanel(String[] pChoices, int pType) {
        this(pChoices, null, pType, new ButtonGroup(), new ArrayList());
    }

    /**
     * Buttons are appended to the caller's mButtons and, in SINGLE_CHOICE, to its group, so
     * several columns share one selection.
     */
    public OneColumnChoicePanel(String[] pChoices, String pDefaultChoice, int pType, ButtonGroup mChoiceButtonGroup,
                                ArrayList mButtons) {
        mType = pType;

        for (int i = 0; i < pChoices.length; i++) {
            AbstractButton choiceButton;
            if (mType == SINGLE_CHOICE) {
                choiceButton = new JRadioButton(pChoices[i], pChoices[i].equals(pDefaultChoice));
                choiceButton.setActionCommand(pChoices[i]);
                // A -1 top margin packs the radio buttons one pixel tighter.
                choiceButton.setMargin(new Insets(-1, 0, 0, 0));
                //add to button group
                mChoiceButtonGroup.add(choiceButton);
            } else {
                // A check box starts selected when its text is one of the ", "-separated entries
                // of pDefaultChoice. For example, "Apple, Pear" selects "Pear" but not "Pea".
                choiceButton = new JCheckBox(pChoices[i], StringUtils.isEntryOf(pChoices[i], pDefaultChoice));
            }
            mButtons.add(choiceButton);
            mButtonPanel.add(choiceButton);
        }
        mChoiceOneColumnButtonGroup = mChoiceButtonGroup;
        mOneColumnButtons = mButtons;
        if (mOneColumnButtons == null) System.out.println("1null");
        if (mChoiceButtonGroup == null) System.out.println("2null");

        JFastScrollPane scrollPane = new JFastScrollPane(mButtonPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        add(scrollPane, BorderLayout.CENTER);


    }

    /**
     * Reads the shared list and group, so the result covers every column built with them, not just
     * this one.
     */
    public String getChoice() {
        String choice = null;
        if (mType == SINGLE_CHOICE) {
            // Null when no option is selected.
            if (mChoiceOneColumnButtonGroup.getSelection() != null)
                choice = mChoiceOneColumnButtonGroup.getSelection().getActionCommand();
        } else {
            JCheckBox checkBox;
            Iterator iterator;

            choice = "";
            boolean first = true;
            for (iterator = mOneColumnButtons.iterator(); iterator.hasNext(); ) {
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
} //end of class
