/*
 * Shows a check box beside a wrapping, read-only text pane so that long option text can run over
 * several lines next to the box. The panel's BorderLayout puts the box on the west and the text in
 * the center. Clicking the text clicks the box. The text pane swaps its border on focus and
 * rewraps whenever the application-wide "text.wrap.enabled" property changes. Tooltip text and
 * background colour go to both children, not to the panel itself.
 */
package com.obbelio.ui;

import com.obbelio.ui.hyperlinklibrary.HyperTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class MultilineCheckBox extends JPanel {
    private final JCheckBox mCheckBox = new JCheckBox();
    private final MultilineLabel mLabel;

    public MultilineCheckBox(String pText) {
        super(new BorderLayout());
        mLabel = new MultilineLabel(pText);
        mCheckBox.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
        mLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // With no icon of its own, the check box draws the look and feel's default box icon.
        mCheckBox.setIcon(null);
        mCheckBox.setSelectedIcon(IQApp.scaleImageIcon(mCheckBox.getSelectedIcon(), 2f));

        add(mCheckBox, BorderLayout.WEST);
        add(mLabel, BorderLayout.CENTER);
    }

    public JCheckBox getCheckBox() {
        return mCheckBox;
    }

    public String getText() {
        return mLabel.getText();
    }

    public void setText(String pText) {
        mLabel.setText(pText);
    }

    /**
     * The panel keeps no tooltip of its own; both children carry it, so hovering over either the
     * box or the text shows it.
     */
    public void setToolTipText(String pText) {
        mCheckBox.setToolTipText(pText);
        mLabel.setToolTipText(pText);
    }

    public void setBackground(Color pBackground) {
        // The null checks are needed because JPanel's constructor installs the look-and-feel
        // colours through setBackground before these fields are assigned. The panel's own
        // background is never changed here; only the two children get the colour.
        if (mCheckBox != null) mCheckBox.setBackground(pBackground);
        if (mLabel != null) mLabel.setBackground(pBackground);
    }

    public String toString() {
        return getText();
    }

    /**
     * This is an inner, non-static class so that its click handler can reach the enclosing
     * mCheckBox.
     */
    public class MultilineLabel extends HyperTextPane {

        /**
         * Both borders wrap the label border. The unfocused one adds a 1-pixel empty inset, so
         * switching to the 1-pixel focus line border does not shift the text.
         */
        private final Border mUnfocusedBorder
                = BorderFactory.createCompoundBorder(UIManager.getBorder("Label.border"),
                BorderFactory.createEmptyBorder(1, 1, 1, 1));
        private final Border mFocusedBorder
                = BorderFactory.createCompoundBorder(UIManager.getBorder("Label.border"),
                BorderFactory.createLineBorder(UIManager.getColor("Button.focus")));

        public MultilineLabel() {
            this("");
        }

        public MultilineLabel(String s) {
            super(s, false);
            initialize();
            EventManager.instance().addPropertyChangeListener("text.wrap.enabled",
                    new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            // Rereads the shared wrap setting on each change; revalidate lets the
                            // layout recompute the label's size for the new wrapping.
                            setLineWrap(EventManager.instance().isWrapTextEnabled());
                            revalidate();
                        }
                    }
            );
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent pEvent) {
                    // doClick toggles the box and fires its listeners just as a click on the box
                    // itself would.
                    mCheckBox.doClick();
                }
            });
            addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent pEvent) {
                    setBorder(mFocusedBorder);
                }

                public void focusLost(FocusEvent pEvent) {
                    setBorder(mUnfocusedBorder);
                }
            });
        }

        /**
         * Runs from the constructor after the border fields have been initialized, so setBorder
         * receives a non-null border.
         */
        public void initialize() {
            setLineWrap(EventManager.instance().isWrapTextEnabled());
            // Without a highlighter, selected text is not painted as selected, so the pane reads
            // as a plain label.
            setHighlighter(null);
            setEditable(false);
            setBackground(UIManager.getColor("Label.background"));
            setForeground(UIManager.getColor("Label.foreground"));
            setFont(UIManager.getFont("Label.font"));
            setBorder(mUnfocusedBorder);
        }
    }

    public MultilineLabel getMultilineLablel() {
        return mLabel;
    }
}
