/*
 * Builds a vertical stack of note editors, one per inspection item of a Category, so the user can
 * view and edit each item's note. Each editor keeps its item's note in step with its text pane and
 * shows a standard-notes panel only while it has focus; ticking or unticking a standard note
 * merges that text into the note or removes it. Editors are kept in a map keyed by item label,
 * which showNotesForItem uses to reveal, focus and scroll to one editor. The same map feeds the
 * spell-checker hooks, which visit every editor's text pane.
 */
package com.obbelio.ui;

import com.obbelio.data.Category;
import com.obbelio.data.InspectionItem;
import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.hyperlinklibrary.HyperTextPane;
import com.obbelio.ui.spellcheck.CheckableContainer;
import com.obbelio.ui.spellcheck.SpellChecker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is an editor panel for InspectionItem notes.
 */
public class InspectionItemNoteEditorPanel extends JPanel implements CheckableContainer {
    /**
     * This is the unscaled base font; each editor passes it through SettingsStorage.scaledFont
     * before putting it on its title label.
     */
    private static final Font MONOSPACED_FONT = new Font("Monospaced", Font.BOLD, 12);
    private static final Dimension MINIMUM_SIZE = new Dimension(100, 20);

    /**
     * Keyed by InspectionItem label, so lookups and the spell-checker loops go by label and follow
     * HashMap order, not item order.
     */
    private final Map<String, InspectionItemNoteEditor> mInspectionItemEditorMap;

    /**
     * @param pCategory      - The Category whose inspection items get note editors.
     */
    public InspectionItemNoteEditorPanel(Category pCategory) {
        super( new GridBagLayout() );

        mInspectionItemEditorMap = new HashMap<String, InspectionItemNoteEditor>();

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTH;
        // With gridx fixed at 0, a RELATIVE gridy puts each editor in the row below the one added
        // before it.
        c.gridy = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;

        InspectionItem[] items = pCategory.getInspectionItems();
        for(int i=0; i<items.length; i++) {
            InspectionItemNoteEditor editor = new InspectionItemNoteEditor(items[i]);
            // If two items share a label, the later editor replaces the earlier one in the map,
            // although both editors are still added to the panel.
            mInspectionItemEditorMap.put(items[i].getLabel(), editor);
            add(editor, c);
            //If this is the first inspection item, show it as an example.
            editor.setVisible(i==0 || items[i].getNote().length()>0);
        }

        setBackground(Color.white);
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;
        // The filler goes last and is the only cell with vertical weight, so it takes all spare
        // height and the editors stay packed at the top.
        add(new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, Integer.MAX_VALUE)), c);
    }

    /**
     * Returns a small fixed minimum size so the panel can be shrunk freely.
     * @return Dimension
     */
    @Override
    public Dimension getMinimumSize() {
        return MINIMUM_SIZE;
    }

    /**
     * When text wrapping is enabled, the preferred width is the parent
     * component's width, so the component follows its parent horizontally.
     * @return Dimension
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension realPrefSize = super.getPreferredSize();

        // When wrapping is on, the panel must already have a parent, because the width is read
        // from it; the height is still the layout's own preferred height.
        if( EventManager.instance().isWrapTextEnabled() ) {
            return new Dimension(getParent().getWidth(),(int)realPrefSize.getHeight());
        } else {
            return realPrefSize;
        }
    }

    /**
     * Merges two notes together, inserting spaces between them as needed:
     * none after a space, two after a period and one otherwise.
     * @param pFirstNote Note one
     * @param pSecondNote Note two.
     * @return Note1 and note2 merged together with the needed separating spaces.
     */
    public static String mergeNotes(String pFirstNote, String pSecondNote) {
        // Space count depends on the first note's last character. For example, "Cracked." and
        // "Replace" give "Cracked.  Replace", and "Worn " and "Replace" give "Worn Replace"; an
        // empty first note adds no space. Both arguments must be non-null.
        int needSpace;
        if( pFirstNote.length() > 0 ) {
            char last = pFirstNote.charAt(pFirstNote.length()-1);
            switch(last) {
                case ';':
                case ',':
                    needSpace=1;
                    break;
                case '.':
                    needSpace=2;
                    break;
                case ' ':
                    needSpace=0;
                    break;
                default:
                    needSpace=1;
                    break;
            }
        } else needSpace = 0;

        // Five spare characters cover the at most two separator spaces.
        StringBuffer buf = new StringBuffer(pFirstNote.length()+5+pSecondNote.length());
        buf.append(pFirstNote);

        for(int i=0; i<needSpace; i++) buf.append(' ');

        buf.append(pSecondNote);
        return buf.toString();
    }

    /**
     * Hide all empty note editors.
     */
    public void hideUnusedNoteEditors() {
        // Editors that still hold text stay visible, but every editor, empty or not, has its
        // standard-notes area collapsed.
        for(InspectionItemNoteEditor editor : mInspectionItemEditorMap.values()) {
            if( editor.getTextArea().getText().length() == 0 ) {
                editor.setVisible(false);
            }

            editor.hideStandardNotes();
        }
    }
 /**
     * @param pItem Show the editor for this inspection item.
     */
    public void showNotesForItem(InspectionItem pItem) {
        // The item must have a label that was registered in the constructor; otherwise the lookup
        // yields null and the visibility check throws.
        final InspectionItemNoteEditor editor = mInspectionItemEditorMap.get(pItem.getLabel());
        if( !editor.isVisible() ) {
            editor.setVisible(true);
        }
        editor.getTextArea().requestFocus();

        // Scrolling is queued on the event thread to run after the current event is handled. It
        // runs only when the panel sits directly in a viewport, and it moves the view to the
        // editor's location.
        SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    //scroll so that we can see the editor
                    if( getParent() instanceof JViewport ) {
                        JViewport viewport = (JViewport)getParent();
                        viewport.setViewPosition(viewport.toViewCoordinates(editor.getLocation()));
                    }

                    validate();
                }
            }
        );
    }

    /**
     * Hide the Standard Note Panels for all InspectionItemNoteEditor objects.
     */
    private void hideAllSpeedNotes() {
        // Called when any editor's text pane gains focus, so at most one editor shows its standard
        // notes at a time.
        for(InspectionItemNoteEditor editor : mInspectionItemEditorMap.values()) {
            editor.hideStandardNotes();
        }
    }

    /**
     * This contains an editor/viewer for an InspectionItem's note.
     */
    public class InspectionItemNoteEditor extends JPanel {
        private final InspectionItem mInspectionItem;
        private final JTextPane mTextArea;
        /**
         * Reports ticked or unticked standard notes as property changes. The holder panel is what
         * showStandardNotes and hideStandardNotes toggle.
         */
        private final StandardNotesPanel mStandardNotesPanel;
        private final JPanel mNotesHolder;
        private final JPanel notePanel;


        /**
         * @param pInspectionItem Inspection Item for which this note editor is created.
         */
        public InspectionItemNoteEditor(InspectionItem pInspectionItem) {
            super(new BorderLayout());

            SettingsStorage ss = SettingsStorage.instance();
            mInspectionItem = pInspectionItem;
            mTextArea = new HyperTextPane();
            // The text is set before the document listener is attached, so loading the stored note
            // does not trigger a write back.
            mTextArea.setText(mInspectionItem.getNote());

            new TextSelectionListener(mTextArea);

            mNotesHolder = new JPanel( new BorderLayout() );

            mStandardNotesPanel = new StandardNotesPanel(pInspectionItem);

            mTextArea.setBorder( BorderFactory.createMatteBorder( 1, 0, 1, 1, Color.black ) );
            setBorder(BorderFactory.createEmptyBorder( 3, 3, 3, 3 ));

            setBackground(Color.white);

            // Every insert, remove or attribute change copies the whole pane text back into the
            // item. Because of this, setText calls elsewhere in this class also update the item's
            // note.
            mTextArea.getDocument().addDocumentListener( new DocumentListener() {
                public void changedUpdate(DocumentEvent pEvent) { updateNote(); }

                public void insertUpdate(DocumentEvent pEvent) { updateNote(); }

                public void removeUpdate(DocumentEvent pEvent) { updateNote(); }
            });

            mTextArea.addFocusListener( new FocusListener() {
                public void focusGained(FocusEvent pEvent) {
                    // All editors are collapsed first and then this one is expanded, so switching
                    // focus between editors never leaves two open.
                    hideAllSpeedNotes();
                    showStandardNotes();
                }

                public void focusLost(FocusEvent pEvent) {
                    Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    // The notes stay open when focus moves into this editor's own children, for
                    // example a standard-note checkbox. They also stay open when no component owns
                    // focus.
                    if( focusOwner != null && !SwingUtilities.isDescendingFrom(focusOwner, InspectionItemNoteEditor.this) ) {
                        hideStandardNotes();
                    }
                }
            });

            // Each editor registers its own listener. When wrapping is toggled, the text pane is
            // revalidated later on the event thread so it lays out at the new width.
            EventManager.instance().addPropertyChangeListener("text.wrap.enabled", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            mTextArea.validate();
                        }
                    });
                }
            });

            mStandardNotesPanel.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent pEvent) {
                    // The event's property name carries the standard note's text and its new value
                    // carries the tick state as a Boolean, which must not be null because it is
                    // unboxed.
                    Boolean selected = (Boolean)pEvent.getNewValue();
                    String noteEventText = pEvent.getPropertyName();
                    String note = mInspectionItem.getNote();
                    if( selected ) {
                        // The result goes through setText, which fires the document listener and
                        // stores the merged note in the item.
                        mTextArea.setText(mergeNotes(note, noteEventText));
                        mTextArea.setCaretPosition(0);
                    } else {
                        // Unticking removes only the last occurrence of the text and leaves any
                        // separator spaces. For example, "Cracked.  Replace" loses "Replace" and
                        // becomes "Cracked.  "; if the text is not found, the note is left
                        // unchanged.
                        int index = note.lastIndexOf(noteEventText);
                        if( index > -1 ) {
                            mTextArea.setText(
                                note.substring(0,index) +
                                note.substring(index+noteEventText.length(),note.length())
                            );
                            mTextArea.setCaretPosition(0);
                        }
                    }
                }
            });


            JLabel title = new JLabel(mInspectionItem.getLabel() + ":", JLabel.CENTER);
            title.setFont(ss.scaledFont(MONOSPACED_FONT));
            title.setToolTipText("Note for Inspection Item '"+ mInspectionItem.getName() +"'");
            title.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 1, 1, 1, Color.black),
                BorderFactory.createEmptyBorder(0,3,0,0)));
            title.setBackground(Color.white);
            title.setOpaque(true);

            mNotesHolder.setBackground(Color.white);

            mNotesHolder.setBorder( BorderFactory.createEmptyBorder(3,0,0,0) );
            mNotesHolder.add(mStandardNotesPanel, BorderLayout.NORTH);

            notePanel = new JPanel( new BorderLayout() );

            notePanel.add(title, BorderLayout.WEST);
            notePanel.add(mTextArea, BorderLayout.CENTER);
            add(notePanel, BorderLayout.NORTH);
            add(mNotesHolder, BorderLayout.CENTER);

            // Each editor starts with its standard notes collapsed; they open only on focus.
            hideStandardNotes();
        }


        public JTextPane getTextArea() { return mTextArea; }

        public void showStandardNotes() {
            if(!mNotesHolder.isVisible()) mNotesHolder.setVisible(true);
            // The checkboxes are refreshed every time the area is shown, so they match the note as
            // it stands now.
            mStandardNotesPanel.refreshCheckBoxes();
        }


        public void hideStandardNotes() {
            if(mNotesHolder.isVisible()) mNotesHolder.setVisible(false);
        }

        private void updateNote() {
            // Called from the document listener on every change, so the item always holds the
            // pane's current text.
            mInspectionItem.setNote(mTextArea.getText());
        }
    }


    /**
     * Adds the text areas of all note editors to the given spell checker.
     */
    public void addToChecker(SpellChecker pChecker) {
        // Registers every editor's pane, including hidden ones.
        for(InspectionItemNoteEditor editor : mInspectionItemEditorMap.values()) {
            pChecker.addComponent(editor.getTextArea());
        }
    }

    /**
     * Removes the text areas of all note editors from the given spell checker.
     */
    public void removeFromChecker(SpellChecker pChecker) {
        for(InspectionItemNoteEditor editor : mInspectionItemEditorMap.values()) {
            pChecker.removeComponent(editor.getTextArea());
        }
    }

    /**
     * A page check is the same as a full check here.
     */
    public boolean checkPage(SpellChecker pChecker) {
        return checkAll(pChecker);
    }

    /**
     * Passes the text area of every note editor to the given spell checker.
     */
    public boolean checkAll(SpellChecker pChecker) {
        for(InspectionItemNoteEditor editor : mInspectionItemEditorMap.values()) {
            // Checking stops at the first pane for which the checker returns false, and that false
            // is returned. Panes are visited in map order.
            if( !pChecker.checkComponent(editor.getTextArea()) ) return false;
        }
        return true;
    }

}
