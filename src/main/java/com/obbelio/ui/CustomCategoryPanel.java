/*
 * Builds an editor view for a CustomCategory: a large scrollable text pane bound to the category's
 * text, and below it two smaller note panes bound to its "center" and "right" notes. Each pane
 * writes its whole current text back into the category on every document change, so the model
 * stays in step with the screen without a separate save step. Every pane is also collected into
 * one list, which the spell-checker methods hand to a SpellChecker unchanged. activate empties and
 * hides the panel.
 */
package com.obbelio.ui;

import com.obbelio.data.CustomCategory;
import com.obbelio.data.Inspection;
import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.hyperlinklibrary.HyperTextPane;
import com.obbelio.ui.spellcheck.CheckableContainer;
import com.obbelio.ui.spellcheck.SpellChecker;
import com.obbelio.utils.DocumentLineFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

/**
 * This is the view for a custom category page
 */
public class CustomCategoryPanel extends JPanel implements CheckableContainer
{
    /**
     * Holds every editable pane in creation order: main text, then the center note, then the right
     * note. The spell-checker methods pass this same list, so a new pane is only checked if it is
     * added here.
     */
    private final ArrayList<JTextComponent> checkableComponents = new ArrayList<>();

    private HyperTextPane _textArea;

    private CustomCategory _custom;

    /**
     * Places a right-aligned label column at grid column 0 and a note pane at column 1, in the row
     * given by c.gridy. The note is read from and written to the category under the location key.
     * c is changed here and keeps the note's settings afterwards, so callers set gridy before each
     * call.
     */
    private void addNote(JComponent component, String[] noteLabels, String location, GridBagConstraints c) {
        // panel with labels
        JPanel panelLabel = new JPanel(new GridLayout(4, 1, 1, 1));
        for(String s : noteLabels) {
             panelLabel.add(new JLabel(s, JLabel.RIGHT));
        }
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.NONE;
        component.add(panelLabel, c);

        c.weightx = 1.0;
        c.gridwidth = 1;
        c.gridx = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;

        HyperTextPane textArea = new HyperTextPane();
        textArea.setText(_custom.getNote(location));
        textArea.setBorder(BorderFactory.createEtchedBorder());
        ((AbstractDocument)textArea.getDocument()).setDocumentFilter(new DocumentLineFilter(5));

        // Six text lines plus the top and bottom insets. For example, a font height of 16 with
        // insets of 2 and 2 gives 6*16+2+2 = 100 pixels, at a fixed width of 130.
        final int height = this.getFontMetrics(textArea.getFont()).getHeight() * 6 + textArea.getInsets().top + textArea.getInsets().bottom;
        textArea.setMinimumSize(new Dimension(130, height));
        textArea.setPreferredSize(new Dimension(130, height));

        // save changes when user edits note text
        textArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                _custom.addNote(location, textArea.getText());
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                _custom.addNote(location, textArea.getText());
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                _custom.addNote(location, textArea.getText());
            }
        });

        component.add(textArea, c);
        // Registered here so each note is spell-checked together with the main text.
        checkableComponents.add(textArea);
    }

    /**
     * Constructor
     */
    public CustomCategoryPanel(CustomCategory custom)
    {
        // Set first because the listeners and addNote read _custom.
        _custom = custom;
        /* Initialize the UI elements */
        setLayout(new BorderLayout());

        // text area of the custom page
        JPanel content = new JPanel(new BorderLayout());

        _textArea = new HyperTextPane();
        _textArea.setText(_custom.getText());
        _textArea.setBorder(BorderFactory.createEtchedBorder());

        // save changes when user edits text area
        _textArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                _custom.setText(_textArea.getText());
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                _custom.setText(_textArea.getText());
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                _custom.setText(_textArea.getText());
            }
        });

        content.add(new JFastScrollPane(_textArea), BorderLayout.CENTER);
        content.setPreferredSize(SettingsStorage.instance().scaledDimension(500, 500));
        content.setMaximumSize(SettingsStorage.instance().scaledDimension(500, 500));
        checkableComponents.add(_textArea);

        // top center and top right note text areas
        JPanel box = new JPanel();
        box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));

        JPanel mLeftPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object serves both note panels. addNote never touches insets, so this
        // 5-pixel spacing holds for both.
        c.insets = new Insets(5, 5, 5, 5);
        c.gridy = 0;
        // The label names the category, e.g. "of 'Roof' page" for a category named Roof.
        addNote(mLeftPanel, new String[]{"Info to display", "in the top center", "of '" + _custom.getName() + "' page"}, "center", c);
        box.add(mLeftPanel);
        // push the glue to the bottom
        mLeftPanel.add(Box.createVerticalGlue());

        JPanel mRightPanel = new JPanel(new GridBagLayout());
        // Reset because the same constraints object is reused; the right note also starts at the
        // first row of its own panel.
        c.gridy = 0;
        addNote(mRightPanel, new String[]{"Info to display", "in the top right", "of '" + _custom.getName() + "' page"}, "right", c);
        box.add(mRightPanel);

        // Put together
        content.add(box, BorderLayout.SOUTH);
        add(new JFastScrollPane(content), BorderLayout.CENTER);
    }

    public CustomCategory customCategory(){
        return _custom;
    }

    /**
     * Get the category name
     *
     * @return Category name
     */
    @Override
    public String getName()
    {
        // Overrides Component.getName, so the component name is always the category name.
        return _custom.getName();
    }

    /**
     * Clear the panel
     *
     */
    public void activate(Inspection inspection)
    {
        /* Layoff the panel */
        removeAll();

        // Removes every child, including the panes built in the constructor, and hides the panel.
        // checkableComponents still holds those panes, so the spell-checker methods keep working
        // on them.
        setLayout(new BorderLayout());

        setVisible(false);

        updateUI();
    }

    /**
     * Add myself to a spelling checker
     *
     * @param checker  ScpellChecker instance
     */
    @Override
    public void addToChecker(SpellChecker checker)
    {
        checker.addComponents(checkableComponents);
    }

    /**
     * Remove myself from a spelling checker
     *
     * @param checker  ScpellChecker instance
     */
    @Override
    public void removeFromChecker(SpellChecker checker)
    {
        checker.removeComponents(checkableComponents);
    }

    /**
     * Check the current page
     *
     * @param checker  ScpellChecker instance
     * @return Did we make any changes?
     */
    @Override
    public boolean checkPage(SpellChecker checker)
    {
        // Page check and full check use the same list, so they give the same result.
        return checkAll(checker);
    }

    /**
     * Check my components
     *
     * @param checker  ScpellChecker instance
     */
    @Override
    public boolean checkAll(SpellChecker checker)
    {
        return checker.checkComponents(checkableComponents);
    }
}
