package com.obbelio.ui;

import com.obbelio.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Dialog offering a template name field and choices laid out as two columns of ten buttons. Short
 * lists are padded with disabled placeholder radio buttons, so with at most 20 choices mButtons
 * always holds 20 entries.
 */
public class ChoiceDialogNew extends DefaultOkCancelDialog
{
    /** Allow the user to choose only one */
    public static final int SINGLE_CHOICE = 0;

    /** Allow the user to choose one or more */
    public static final int MULTIPLE_CHOICE = 1;

    /** For temp. code of creating template **/
    private JRadioButton mTemplateName;
    private JRadioButton mTemplateSelector;

    private final JTextField mTextField = new JTextField();

    /** Panel containing the check boxes */
    private final JComponent mButtonPanel = new Box(BoxLayout.Y_AXIS);

    /** List containing all the buttons */
    private final List mButtons;

    /** Group for radio type Button */
    private final ButtonGroup mChoiceButtonGroup = new ButtonGroup();

    /** Are we canceled? */
    private boolean mCanceled = false;

    /** SINGLE_CHOICE or MULTIPLE_CHOICE */
    private final int mType;

    /** List of choices */
    private String[] mChoices;

    /**
     * Matches the two columns of ten slots; setOkButtonState disables OK once this many choices
     * exist.
     */
    private static final int templatesCount = 20;
    /**
     * Create a new dialog with the given set of choices and no default choice.
     *
     * @param pTitle     Title for the dialog
     * @param pChoices   Array of choice strings
     * @param pType      Type of buttons to use. See the constants above
     */
    public ChoiceDialogNew(String pTitle, String[] pChoices, int pType)
    {
        this(pTitle, pChoices, null, pType);
    }

    /**
     * Create a new dialog with the given set of choices.
     *
     * @param pTitle         Title for the dialog
     * @param pChoices       Array of choice strings
     * @param pDefaultChoice Default choice
     * @param pType          Type of buttons to use. See the constants above
     */
    public ChoiceDialogNew(String pTitle, String[] pChoices, String pDefaultChoice, int pType)
    {
        super(IQApp.instance(), pTitle, true);

        mType = pType;
        mButtons = new ArrayList();

        mChoices = pChoices;

        /* For temp. code of creating template **/
        mTemplateName = new JRadioButton("Choose new template name.");
        mTemplateSelector = new JRadioButton("Choose existing template.");

        JComponent pane = (JComponent)getContentPane();

        // mTemplateName and mTemplateSelector share no ButtonGroup, so these listeners keep each
        // in the opposite state of the other.
        mTemplateName.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                if (mTemplateName.isSelected())
                    mTemplateSelector.setSelected(false);
                else
                    mTemplateSelector.setSelected(true);
            }
        });
        mTemplateSelector.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                mTemplateName.setSelected(!mTemplateSelector.isSelected());
            }
        });

        // create the temp. name radio button
        JComponent temp = new Box(BoxLayout.X_AXIS);
        mTemplateName.setSelected(true);
        temp.add(mTemplateName);
        temp.add(Box.createHorizontalStrut(20));
        temp.add(Box.createHorizontalGlue());
        mButtonPanel.add(temp);

        // create the temp. name input field
        temp = new Box(BoxLayout.X_AXIS);
        // Indents the field 30 pixels under its radio button.
        temp.add(Box.createHorizontalStrut(30));
        temp.add(mTextField);
        temp.add(Box.createVerticalStrut(30));
        temp.add(Box.createHorizontalGlue());
        temp.add(Box.createVerticalGlue());
        // BoxLayout stretches a text field up to its maximum size, so all three sizes are pinned
        // to 200x20 to keep the field from filling the row.
        mTextField.setMaximumSize(new Dimension(200, 20));
        mTextField.setPreferredSize(new Dimension(200, 20));
        mTextField.setMinimumSize(new Dimension(200, 20));
        mButtonPanel.add(temp);

        // create the temp. selector radio button
        temp = new Box(BoxLayout.X_AXIS);
        temp.add(Box.createHorizontalStrut(0));
        temp.add(mTemplateSelector);
        temp.add(Box.createGlue());
        mButtonPanel.add(temp);

        JComponent lt = new Box(BoxLayout.Y_AXIS);
        JComponent rt = new Box(BoxLayout.Y_AXIS);

        // create the two-column choice set
        temp = new Box(BoxLayout.X_AXIS);
        boolean isFirstChoice = true;

        // pChoices must not be null. Fewer than ten choices fill only the left column; example: 4
        // choices give 4 buttons and 6 placeholders on the left and 10 placeholders on the right.
        if (mChoices.length < 10) {
            // create the choice group
            for (int i = 0; i < mChoices.length; i++)
            {
                JToggleButton button;

                // In MULTIPLE_CHOICE mode a box starts checked when its text is one of the
                // ", "-separated entries of pDefaultChoice, so a default such as "A, B" checks both.
                if (mType == SINGLE_CHOICE){
                    button = new JRadioButton(mChoices[i], mChoices[i].equals(pDefaultChoice));
                    button.setActionCommand(mChoices[i]);
                    mChoiceButtonGroup.add(button);
                }
                else
                    button = new JCheckBox(mChoices[i], StringUtils.isEntryOf(pChoices[i], pDefaultChoice));

                /* Add checkbox to panel and maintain list of buttons */
                mButtons.add(button);
                // Without a default choice the first choice starts selected.
                if (isFirstChoice && pDefaultChoice == null) {
                    isFirstChoice = false;
                    ((JToggleButton)mButtons.get(0)).setSelected(true);
                }
                // BoxLayout ignores the constraint argument, so buttons stack in the order they
                // are added.
                lt.add(button, Component.LEFT_ALIGNMENT);
            }
            // fill the remaining slots with disabled placeholders
            for (int i = 0; i < 10 - mChoices.length; i++) {
                // Placeholders are disabled radio buttons with empty text and action command. They
                // join mChoiceButtonGroup even in MULTIPLE_CHOICE mode, and getChoice walks them
                // like real buttons.
                JToggleButton button;
                button = new JRadioButton("");
                button.setActionCommand("");
                button.setEnabled(false);
                mChoiceButtonGroup.add(button);
                lt.add(button, "First");
                mButtons.add(button);
            }
            for (int i = 0; i < 10; i++) {
                JToggleButton button;
                button = new JRadioButton("");
                button.setActionCommand("");
                button.setEnabled(false);
                mChoiceButtonGroup.add(button);
                rt.add(button, "Center");
                mButtons.add(button);
            }
        } else {
            // create the choice group
            for (int i = 0; i < 10; i++)
            {
                JToggleButton button;

                if (mType == SINGLE_CHOICE){
                    button = new JRadioButton(mChoices[i], mChoices[i].equals(pDefaultChoice));
                    button.setActionCommand(mChoices[i]);
                    mChoiceButtonGroup.add(button);
                }
                else
                    button = new JCheckBox(mChoices[i], StringUtils.isEntryOf(mChoices[i], pDefaultChoice));

                /* Add checkbox to panel and maintain list of buttons */
                mButtons.add(button);
                lt.add(button);
                if (isFirstChoice && pDefaultChoice == null) {
                    isFirstChoice = false;
                    ((JToggleButton)mButtons.get(0)).setSelected(true);
                }
            }
            // Runs length minus 10 times, placing choices 10 onward in the right column; example:
            // 13 choices put 3 on the right, followed by 7 placeholders.
            for (int i = 0; i < 10 - (20 - mChoices.length); i++) {
                JToggleButton button;

                if (mType == SINGLE_CHOICE){
                    button = new JRadioButton(mChoices[10 + i], mChoices[10 + i].equals(pDefaultChoice));
                    button.setActionCommand(mChoices[10 + i]);
                    mChoiceButtonGroup.add(button);
                }
                else
                    button = new JCheckBox(mChoices[10 + i], StringUtils.isEntryOf(mChoices[10 + i], pDefaultChoice));

                /* Add checkbox to panel and maintain list of buttons */
                mButtons.add(button);
                rt.add(button);
            }
            // fill the remaining slots with disabled placeholders
            for (int i = 0; i < 20 - mChoices.length; i++) {
                JToggleButton button;
                button = new JRadioButton("");
                button.setActionCommand("");
                button.setEnabled(false);
                mChoiceButtonGroup.add(button);
                rt.add(button, "Center");
                mButtons.add(button);
            }
        }

        // Struts give a 30-pixel left indent, 20 pixels between columns and 120 on the right;
        // BoxLayout ignores the "West" constraints.
        temp.add(Box.createHorizontalStrut(30));
        temp.add(lt, "West");
        temp.add(Box.createGlue());
        temp.add(Box.createHorizontalStrut(20));
        temp.add(Box.createGlue());
        temp.add(rt, "West");
        temp.add(Box.createHorizontalStrut(120));
        mButtonPanel.add(temp);

        /* Detect if the user closes this window directly, and cancel the selection */
        addWindowListener(new WindowAdapter()
        {
            /**
             * Called when the window has been closed
             *
             * @param event  Window information
             */
            @Override
            public void windowClosed(WindowEvent event)
            {
                /* Cancel the selection and close */
                mCanceled = true;
                setVisible(false);
            }

            /**
             * Called when the window is about to close
             *
             * @param event  Window information
             */
            @Override
            public void windowClosing(WindowEvent event)
            {
                /* Cancel the selection and close */
                mCanceled = true;
                // With mCanceled set, getChoice and getTemplateName return null afterwards.
                setVisible(false);
            }
        });

        // Scrolling keeps long choice lists reachable.
        JFastScrollPane scrollPane = new JFastScrollPane(mButtonPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        /* Attach to the center */
        pane.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Are we canceled?
     *
     * @return boolean Yes: we were cancelled
     */
    @Override
    public boolean isCanceled()
    {
        /* Our selection code takes care of this */
        return mCanceled;
    }

    /**
     * Get the list of choices the user selected (seperated by a comma). This is valid only
     * when the dialog has closed and the user has not cancelled
     *
     * @return String containing a list of all selections
     */
    public String getChoice()
    {
        String choice = null;

        // Null means the dialog was cancelled.
        if (!mCanceled)
        {
            // A single-choice result is the selected button's action command, which equals its
            // choice text. Multiple choice, or single choice with nothing selected, falls through
            // to joining the texts of all selected buttons.
            if (mType == SINGLE_CHOICE && mChoiceButtonGroup.getSelection() != null)
            {
                choice = mChoiceButtonGroup.getSelection().getActionCommand();
            }
            else
            {
                // Example: selected "Roof" and "Attic" give "Roof, Attic"; nothing selected gives
                // an empty string, not null.
                choice = "";
                Iterator i = mButtons.iterator();
                boolean first = true;

                while (i.hasNext())
                {
                    JToggleButton checkBox = (JToggleButton)i.next();

                    if (checkBox.isSelected())
                    {
                        if (!first)
                            choice += ", ";

                        choice = choice + checkBox.getText();

                        if (first)
                            first = false;
                    }
                }
            }
        }

        return choice;
    }

    /**
     * Get temporary name to create a custom page template.
     * This is valid only when the dialog has not been cancelled
     *
     * @return String temporary template name
     */
    public String getTemplateName()
    {
        String templateName = null;

        // Returns the field text whichever template radio button is selected.
        if (!mCanceled)
            templateName = mTextField.getText();

        return templateName;
    }

    /**
     * Manage the OK button state. When we reach templates count limit, the button is
     * disabled
     */
    public void setOkButtonState()
    {
        // Example: 20 choices disable OK and 19 enable it. The constructor does not call this, so
        // callers must.
        if (mChoices.length >= templatesCount)
            okButton.setEnabled(false);
        else
            okButton.setEnabled(true);
    }
    /**
     * We dont need to add any code is OK button is pressed. We are
     * ready to leave
     * @param e  User click information
     */
    @Override
    protected void actionPerformedOnOkButton(ActionEvent e)
    {
        // mCanceled stays false, so getChoice and getTemplateName return the user's input.
        setVisible(false);
    }

    /**
     * Cancel the selections and exit, if the user clicked cancel
     *
     * @param e  User click information
     */
    @Override
    protected void actionPerformedOnCancelButton(ActionEvent e)
    {
        /* Set the flag */
        mCanceled = true;

        /* Hide ourselves */
        setVisible(false);
    }

}
