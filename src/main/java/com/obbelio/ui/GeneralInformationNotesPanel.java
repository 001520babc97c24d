/*
 * Builds an editor for two sets of name/value pairs, general information on the left and customer
 * information on the right, each column ending in a free-text note area. Every edit is written
 * straight back into the shared data objects through document listeners. Each row has a name label
 * that turns into an editable field on double click, a value field, and an optional "..." button
 * that opens a pick list, the contacts table, or a date or time chooser. The value fields and note
 * panes are gathered in checkableComponents, which the spell-check methods at the end pass to the
 * checker.
 */
package com.obbelio.ui;

import com.obbelio.actions.ActionManager;
import com.obbelio.actions.SaveTemplateAction;
import com.obbelio.data.CustomerInformation;
import com.obbelio.data.FileManager;
import com.obbelio.data.GeneralInformation;
import com.obbelio.data.NameValuePair;
import com.obbelio.data.SettingsStorage;
import com.obbelio.data.XmlServices;
import com.obbelio.ui.hyperlinklibrary.HyperTextPane;
import com.obbelio.ui.spellcheck.CheckableContainer;
import com.obbelio.ui.spellcheck.SpellChecker;
import com.obbelio.utils.DocumentLineFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

// The panel with the general and customer information about the inspection
// as editable name/value fields.
// It also has places for the notes, like the information displayed
// in the top center of the Info page and in the top right of every page.

public class GeneralInformationNotesPanel extends JPanel implements CheckableContainer {

    private final GeneralInformation mGeneralInformation;
    private final CustomerInformation mCustomerInformation;
    /**
     * Filled during construction by addNameValuePair, which adds value fields but not the name
     * editors, and by addNote, which adds the note panes. The spell-check methods pass this same
     * list on, so a component added elsewhere is checked only if it is also appended here.
     */
    private final ArrayList<JTextComponent> checkableComponents = new ArrayList<JTextComponent>();

    // An extended Focus Traversal Policy for the Edit fields.
    // The goal was to go through all the visible fields by single Tab presses,
    // skipping the labels. When the field being left contains data,
    // the buttons are skipped as well; otherwise the cursor is allowed
    // to stop on the corresponding button.
    public class SkipButtonFocusTraversalPolicy extends FocusTraversalPolicy {
        /**
         * Linear search by identity among direct children. If aComponent is not a direct child,
         * this returns 0, so traversal carries on as if it started from the first child.
         */
        int getIndex(Container focusCycleRoot, Component aComponent) {
            for (int i = 0; i < focusCycleRoot.getComponentCount(); i++)
                if (aComponent == focusCycleRoot.getComponent(i))
                    return i;
            return 0;
        }

        Component getNext(Container focusCycleRoot, int ind, int inc,
                                                            boolean doSkipButton) {
            Component cmp = null;
            // Adding the count once keeps ind non-negative when inc is -1, so the modulo never
            // goes negative. For example, with 6 children and ind 0, one step back gives (0+6-1)%6
            // = 5, the last child.
            ind += focusCycleRoot.getComponentCount();
            // At most one full lap is taken. If no other child qualifies, the loop ends back on
            // the starting component and returns it, even if it would not qualify itself.
            for (int i = 0; i < focusCycleRoot.getComponentCount(); i++) {
                ind += inc;
                cmp = focusCycleRoot.getComponent(ind % focusCycleRoot.getComponentCount());
                // Hidden children, such as the name editors while they are not being edited, and
                // labels are never stopped on. Buttons are passed over too when doSkipButton is
                // true.
                if (cmp.isVisible() && !(cmp instanceof JLabel)) {
                    if (!doSkipButton || !(cmp instanceof JButton))
                        break;
                }
            }
            return cmp;
        }

        @Override
        public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
            int ind = getIndex(focusCycleRoot, aComponent);
            // A button is skipped only when focus leaves a JTextField whose trimmed text is
            // non-empty. Leaving an empty field, a button or a note pane lets focus stop on the
            // next button.
            boolean doSkipButton = (aComponent instanceof JTextField) &&   // the field with some data
                                              !((JTextField) aComponent).getText().trim().isEmpty();
            return getNext(focusCycleRoot,ind, 1, doSkipButton);
        }

        @Override
        public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
            int ind = getIndex(focusCycleRoot, aComponent);
            boolean doSkipButton = (aComponent instanceof JTextField) &&   // the field with some data
                                              !((JTextField) aComponent).getText().trim().isEmpty();
            return getNext(focusCycleRoot,ind, -1, doSkipButton);
        }

        @Override
        public Component getDefaultComponent(Container focusCycleRoot) {
            return getFirstComponent(focusCycleRoot);
        }

        @Override
        public Component getFirstComponent(Container focusCycleRoot) {
            return focusCycleRoot.getComponent(0);
        }

        @Override
        public Component getLastComponent(Container focusCycleRoot) {
            return focusCycleRoot.getComponent(focusCycleRoot.getComponentCount() - 1);
        }
    }

    /**
     * Each column is a GridBagLayout panel with its own SkipButtonFocusTraversalPolicy, installed
     * as a policy provider so that this policy decides the Tab order among that column's children.
     * The two columns sit side by side in a horizontal box, which is added to this vertically laid
     * out panel.
     */
    public GeneralInformationNotesPanel(GeneralInformation pGeneralInformation,
                                        CustomerInformation pCustomerInformation) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel box = new JPanel();
        box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));
        mGeneralInformation = pGeneralInformation;
        mCustomerInformation = pCustomerInformation;

        //  Panel containing general information
        {    
            JPanel mLeftPanel = new JPanel(new GridBagLayout());
            FocusTraversalPolicy ftp = new SkipButtonFocusTraversalPolicy();

            mLeftPanel.setFocusTraversalPolicy(ftp);
            mLeftPanel.setFocusTraversalPolicyProvider(true);

            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(5, 5, 5, 5);

            // gridy counts rows. Each pair takes one row: the label and its hidden editor share
            // column 0, the value goes in column 1, and an optional button goes in column 2.
            c.gridy = 0;
            NameValuePair[] nameValuePairs = mGeneralInformation.getStandardData();
            for (int i = 0; i < nameValuePairs.length; i++) {
                addNameValuePair(mLeftPanel, nameValuePairs[i], c);
                c.gridy++;
            }

            // This empty panel has both weights at 1.0 and spans all three columns. It absorbs the
            // spare vertical space, so the pair rows stay packed at the top and the note row sits
            // below it.
            mLeftPanel.add(new JPanel(),
                    new GridBagConstraints(0, c.gridy, 3, 1,
                            1.0, 1.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            c.gridy++;
            // The note is stored under the key "center". The right column uses "right", so each
            // column reads and writes its own note.
            addNote(mLeftPanel, new String[]{"Info to display", "in the top center", "of Info page"}, "center", c);

            box.add(mLeftPanel);
        }

        // Panel containing customer information
        {
            JPanel mRightPanel = new JPanel(new GridBagLayout());
            FocusTraversalPolicy ftp = new SkipButtonFocusTraversalPolicy();

            mRightPanel.setFocusTraversalPolicy(ftp);
            mRightPanel.setFocusTraversalPolicyProvider(true);

            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(5, 5, 5, 5);

            c.gridy = 0;
            NameValuePair[] nameValuePairs = mCustomerInformation.getStandardData();
            for (int i = 0; i < nameValuePairs.length; i++) {
                addNameValuePair(mRightPanel, nameValuePairs[i], c);
                c.gridy++;
            }

            //Add glue so everything floats to top
            mRightPanel.add(new JPanel(),
                            new GridBagConstraints(0, c.gridy, 3, 1,
                                                   1.0, 1.0, GridBagConstraints.CENTER,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(0, 0, 0, 0),
                                                   0, 0));

            c.gridy++;
            // The leading spaces widen this label's preferred width. That widens the label stack,
            // and so sets a minimum width for column 0 of the right column.
            addNote(mRightPanel, new String[]{"                              Info to display", "in the top right", "of all pages"}, "right", c);
            box.add(mRightPanel);
        }

        add(box);
    }

    /**
     * Adds one row on c.gridy: a right-aligned stack of labels in column 0 and a HyperTextPane
     * spanning columns 1 and 2. It changes the shared constraints c in place. The pane is filled
     * from getNote(location), and every later change stores the whole text with addNote under the
     * same location key.
     */
    private void addNote(JComponent component, String [] noteLabels,
                         final String location, GridBagConstraints c) {
        {
            // The grid has four rows, so three labels leave the last row empty. With more than
            // four labels, GridLayout would add a second column.
            JPanel panelLabel = new JPanel(new GridLayout(4, 1, 1, 1));
            for(String s : noteLabels){
                panelLabel.add(new JLabel(s, SwingConstants.RIGHT ));
            }
            c.weightx = 0;
            c.gridwidth = 1;
            c.gridx = 0;
            c.anchor = GridBagConstraints.NORTHEAST;
            c.fill = GridBagConstraints.NONE;
            component.add(panelLabel, c);
        }
        {
            c.weightx = 1;
            c.gridwidth = 2;
            c.gridx = 1;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            final HyperTextPane textArea = new HyperTextPane();
            textArea.setText(mGeneralInformation.getNote(location));
            textArea.setBorder(BorderFactory.createEtchedBorder());
            ((AbstractDocument) textArea.getDocument()).setDocumentFilter(new DocumentLineFilter(5));
            FontMetrics fontMetrics = this.getFontMetrics(textArea.getFont());
            // The height is six font lines plus the vertical insets of the etched border set
            // above, so the border must be set before this line. For example, with a 16 px line
            // and 2 px insets at top and bottom, the height is 16*6+4 = 100 px.
            int height = fontMetrics.getHeight() * 6 + textArea.getInsets().top + textArea.getInsets().bottom;
            textArea.setMinimumSize(new Dimension(130, height));
            textArea.setPreferredSize(new Dimension(130, height));
            // The listener is attached after setText, so loading the note does not write it back.
            // After that, every insert, removal or attribute change replaces the stored note with
            // the full current text.
            textArea.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    mGeneralInformation.addNote(location, textArea.getText());
                }

                public void insertUpdate(DocumentEvent e) {
                    mGeneralInformation.addNote(location, textArea.getText());
                }

                public void removeUpdate(DocumentEvent e) {
                    mGeneralInformation.addNote(location, textArea.getText());
                }
            });
            component.add(textArea, c);
            checkableComponents.add(textArea);
        }
    }

    private static boolean isDate(NameValuePair pNameValuePair) {
        // This is a case-sensitive substring test for "date" or "Date" only. So "DATE" does not
        // match, but a name like "Update" does. The test runs only while the row is being built.
        return (pNameValuePair.getName().contains("date") || pNameValuePair.getName().contains("Date"));
    }

    private static boolean isTime(NameValuePair pNameValuePair) {
        return (pNameValuePair.getName().contains("time") || pNameValuePair.getName().contains("Time"));
    }
    
    /**
     * A contacts table cached for the whole class and shared by every panel. It stays null after a
     * failed load, so the next contacts row tries to load it again.
     */
    private static ItemTable _contacts;

    /**
     * A failed save is shown to the user.
     */
    private static void saveContactsLookup(ItemTable contacts) {
        try {
            XmlServices.saveContacts(contacts, FileManager.contactsXml());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(IQApp.instance(), "Could not save the contacts: " + ex.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private static ItemTable createContactsLookup() {
        // The table is loaded only on first use. A load exception is swallowed and null is
        // returned, so that contacts row gets no pick button.
        if (_contacts == null) {
            try {
                _contacts = XmlServices.loadContacts(FileManager.contactsXml());
            } catch (Exception ex) {
            }
        }
        return _contacts;
    }
                  
    /**
     * For choice "list", builds a fresh one-column table titled with the field name, with one row
     * per choice item. For "contacts", returns the shared cached table. Any other choice gives
     * null, which means the row gets no pick-list button.
     */
    private static ItemTable createLookup(NameValuePair nameValuePair) {
        ItemTable lookup = null;
        if(nameValuePair.getChoice().equals("list")) {
            String[] choices = nameValuePair.getChoiceItems();
            Object[] columns = new Object[1];
            columns[0] = nameValuePair.getName();
            Object[][] rows = new Object[choices.length][];
            for (int r = 0; r < choices.length; r++) {
               rows[r] = new Object[1];
               rows[r][0] = new String(choices[r]);
            }
            lookup = new ItemTable(rows, columns);
        }
        else if(nameValuePair.getChoice().equals("contacts")) {
            lookup = createContactsLookup();
        }
        return lookup;
    }

    /**
     * Lays out one row on c.gridy and changes the constraints c in place, so callers only need to
     * advance gridy. The name label and its hidden editor share one cell, and only one of them is
     * visible at a time.
     */
    private void addNameValuePair(JComponent pComponent,
                                  final NameValuePair pNameValuePair,
                                  GridBagConstraints c) {
        c.weightx = 0;
        c.gridwidth = 1;
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.NONE;
        final JLabel label = new JLabel(pNameValuePair.getName());
        final JTextField labelEditor = new JTextField(pNameValuePair.getName());
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click swaps the label for the name editor in the same grid cell.
                if(e.getClickCount() == 2) {
                    label.setVisible(false);
                    labelEditor.setVisible(true);
                }
            }
        });

        labelEditor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();
                // The label already mirrors the editor through the document listener below. So
                // Enter stores the typed name, while Escape restores both the label and the editor
                // from the pair's stored name.
                if(keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_ESCAPE) {
                    if(keyCode == KeyEvent.VK_ENTER)
                        pNameValuePair.setName(label.getText());
                    else {
                        label.setText(pNameValuePair.getName());
                        labelEditor.setText(pNameValuePair.getName());
                    }
                    labelEditor.setVisible(false);
                    label.setVisible(true);
                }
            }
        });

        labelEditor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                labelEditor.setVisible(false);
                label.setVisible(true);
                pNameValuePair.setName(label.getText());
            }
        });

        // The label follows the editor on every change. It acts as the working copy, and the
        // pair's name changes only when an edit is committed.
        labelEditor.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                label.setText(labelEditor.getText());
            }

            public void insertUpdate(DocumentEvent e) {
                label.setText(labelEditor.getText());            }

            public void removeUpdate(DocumentEvent e) {
                label.setText(labelEditor.getText());            }
        });
        // The editor starts hidden, and the traversal policy skips hidden children, so Tab does
        // not land in it.
        labelEditor.setVisible(false);
        pComponent.add(label, c);
        pComponent.add(labelEditor, c);

        final JTextField valueEditor = new JTextField(pNameValuePair.getValue());
        checkableComponents.add(valueEditor);
        // Value edits go straight into the pair, with no commit step, unlike name edits.
        valueEditor.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                pNameValuePair.setValue(valueEditor.getText());
            }

            public void insertUpdate(DocumentEvent e) {
                pNameValuePair.setValue(valueEditor.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                pNameValuePair.setValue(valueEditor.getText());
            }
        });
        c.weightx = 1;

        final ItemTable lookup = createLookup(pNameValuePair);
        // The value field spans columns 1 and 2 only when the row has no button. Rows with a
        // lookup, or with a date or time name, take one column and leave column 2 for the button.
        // For example, "Inspection date" with no lookup gets width 1 and a date button.
        c.gridwidth = (lookup == null) ? 2 : 1;

        if(c.gridwidth == 2) {
            c.gridwidth = (!isDate(pNameValuePair) && !isTime(pNameValuePair)) ? 2 : 1;
        }
        c.gridx = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        pComponent.add(valueEditor, c);
        // A lookup wins over the date and time checks. A list field whose name contains "date"
        // gets the pick-list button, not the date chooser.
        if(lookup != null) {
            JButton pickListButton = new JButton("...");
            pickListButton.setPreferredSize(SettingsStorage.instance().scaledDimension(32, 20));
            pickListButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent pEvent) {
                    int selectedColumn = pNameValuePair.getChoiceColumn();
                    String text = "";
                    // The field is rewritten only when show returns true. Cells come from the
                    // choice column of the rows returned by getRows(true). If that gives no rows,
                    // the text stays "" and the field is cleared.
                    if (lookup.show(null, "Please, select " + pNameValuePair.getName().toLowerCase(), selectedColumn)) {
                        Object[][] selected = lookup.getRows(true);
                        for (int r = 0; r < selected.length; r++) {
                            // The first row gives the initial text. For contacts with column 0,
                            // the next cell is appended after a space, so cells "A" and "B" give
                            // "A B". In multiple-choice mode, later rows add only their
                            // choice-column cell after ", ".
                            if (r == 0) {
                                text = (String)selected[r][selectedColumn];
                                if (pNameValuePair.getChoice().equals("contacts") && selectedColumn == 0) {
                                    text += " " + selected[r][selectedColumn + 1];
                                }
                                if (!pNameValuePair.isChoiceMultiple()) {
                                    break;
                                }
                            } else {
                                text += ", " + selected[r][selectedColumn];
                            }
                        }
                        valueEditor.setText(text);
                        // If the table was changed in the dialog, contacts are written to their
                        // file. A list field instead rebuilds its choice items from the first cell
                        // of every row, then activates the SaveTemplateAction registered with the
                        // ActionManager.
                        if(lookup.isDirty()) {
                            if(pNameValuePair.getChoice().equals("contacts")) {
                                saveContactsLookup(lookup);
                            }
                            else {
                                pNameValuePair.clearChoiceItems();
                                Object[][] rows = lookup.getRows(false);
                                for(int r = 0; r < rows.length; r++) {
                                    pNameValuePair.addChoiceItem((String)rows[r][0]);
                                }
                                SaveTemplateAction saveAction = (SaveTemplateAction)
                                        ActionManager.instance().getAction("com.obbelio.actions.SaveTemplateAction");
                                saveAction.activate(null);                            
                            }
                        }
                    }
                }
            });
            c.gridx = 2;
            c.fill = GridBagConstraints.NONE;
            c.gridwidth = 1;
            c.weightx = 0;
            pComponent.add(pickListButton, c);
        }
        else if(isDate(pNameValuePair) || isTime(pNameValuePair)) {
            JButton dateButton = new JButton("...");
            dateButton.setPreferredSize(SettingsStorage.instance().scaledDimension(32, 20));
            if(isDate(pNameValuePair)) {
                // An empty date field is filled with today's date. The value listener is already
                // attached, so the pair's value is set as well.
                if(valueEditor.getText().isEmpty()) {
                    valueEditor.setText(DateTimeChooser.dateToStr(Calendar.getInstance().getTime()));
                }
                dateButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent pEvent) {
                        // The chooser opens at the date parsed from the field, and a null result
                        // leaves the field as it is.
                        Date d = DateTimeChooser.chooseDate(null, DateTimeChooser.strToDate(valueEditor.getText()), "Choose the date");
                        if (d != null) {
                            valueEditor.setText(DateTimeChooser.dateToStr(d));
                        }
                    }
                });
            }
            else if(isTime(pNameValuePair)) {
                if(valueEditor.getText().isEmpty()) {
                }
                dateButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent pEvent) {
                        // The time chooser works like the date chooser, reading the field with
                        // strToTime and writing it back with timeToStr.
                        Date d = DateTimeChooser.chooseTime(null, DateTimeChooser.strToTime(valueEditor.getText()), "Choose the time");
                        if (d != null) {
                            valueEditor.setText(DateTimeChooser.timeToStr(d));
                        }
                    }
                });
            }
            c.gridx = 2;
            c.fill = GridBagConstraints.NONE;
            c.gridwidth = 1;
            c.weightx = 0;
            pComponent.add(dateButton, c);
        }

        setupTextField(valueEditor);
    }

    /**
     * The preferred size of the first value field ever set up is captured once. It is then applied
     * to every later value field in every panel, so the fields do not widen to fit their initial
     * text.
     */
    private static Dimension defaultFieldSize = null;
    private static void setupTextField(JTextField field) {
        if(defaultFieldSize == null)
            defaultFieldSize = field.getPreferredSize();
        field.setPreferredSize(defaultFieldSize);
    }
    
    public void addToChecker(SpellChecker checker) {
        // This registers the same list that checkAll checks.
        checker.addComponents(checkableComponents);
    }

    public void removeFromChecker(SpellChecker checker) {
        checker.removeComponents(checkableComponents);
    }

    /**
     * The panel has a single page, so checking the page and checking everything run the same check
     * over the whole list.
     */
    public boolean checkPage(SpellChecker checker) {
        return checkAll(checker);
    }

    public boolean checkAll(SpellChecker checker) {
        return checker.checkComponents(checkableComponents);
    }
}
