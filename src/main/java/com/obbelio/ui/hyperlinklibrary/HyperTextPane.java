/*
 * Shows styled text in which hyperlinks are a "link" character attribute drawn blue and
 * underlined, and converts that to and from "(label)[link]" markup: setText parses the markup into
 * clean text and applies links through AddLinkAction, and getText writes the markup back. When
 * built editable, the pane handles its own mouse events and, on a popup trigger, builds a menu
 * that selects the link or word under the pointer and offers insert, edit or remove through
 * HyperlinkLibraryDialog. addMouseListener sorts PropogatablePopupMenu and spell-check listeners
 * into fields whose items and suggestions that menu appends. Tooltips show the link under the
 * pointer.
 */
package com.obbelio.ui.hyperlinklibrary;

import com.obbelio.ui.edit.PropogatablePopupMenu;
import com.obbelio.ui.spellcheck.IQAutoSpellCheckHandler;
import com.swabunga.spell.swing.autospell.AutoSpellEditorKit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.MenuElement;
import javax.swing.ToolTipManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.Utilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HyperTextPane extends JTextPane implements MouseListener, OneTimeTooltip {

	private static final Log log = LogFactory.getLog(HyperTextPane.class);

    /**
	 * The Class AddLinkAction.
	 */
	public static class AddLinkAction extends StyledEditorKit.StyledTextAction {

        /**
		 * The Constructor.
		 */
		public AddLinkAction() {
            super("link-add");
        }

		@Override
		public void actionPerformed(ActionEvent e) {
            // getEditor takes the event source when it is a text component, and otherwise the text
            // component that last had focus.
            JEditorPane editor = getEditor(e);

            if (editor != null) {
                SimpleAttributeSet sas = new SimpleAttributeSet();
                // This "link" key is the one that getText, the tooltips and the popup menu read
                // back.
                sas.addAttribute("link", e.getActionCommand());

                StyleConstants.setUnderline(sas, true);
                StyleConstants.setForeground(sas, Color.BLUE);

                // With replace set to true, the selection keeps only these three attributes, so
                // other styling such as bold is dropped; the kit's input attributes are replaced
                // the same way.
                setCharacterAttributes(editor, sas, true);
            }
        }
    }

    /**
	 * The Class EditLinkAction.
	 */
	public static class EditLinkAction extends StyledEditorKit.StyledTextAction {

        /**
		 * The Constructor.
		 */
		public EditLinkAction() {
            super("link-edit");
        }

		/**
		 * Applies the link from the action command to the selection exactly as AddLinkAction does,
		 * overwriting any link already there.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
            JEditorPane editor = getEditor(e);
            if (editor != null) {
            	@SuppressWarnings("unused")
				String selectedText = editor.getSelectedText();

                StyledEditorKit kit = getStyledEditorKit(editor);
                MutableAttributeSet attr = kit.getInputAttributes();
                @SuppressWarnings("unused")
				Object link = attr.getAttribute("link");

                if (editor != null) {
                	SimpleAttributeSet sas = new SimpleAttributeSet();
                    sas.addAttribute("link", e.getActionCommand());

                    StyleConstants.setUnderline(sas, true);
                    StyleConstants.setForeground(sas, Color.BLUE);

                    setCharacterAttributes(editor, sas, true);
                }
            }
        }
    }

    /**
	 * The Class RemoveLinkAction.
	 */
	public static class RemoveLinkAction extends StyledEditorKit.StyledTextAction {

        /**
		 * The Constructor.
		 */
		public RemoveLinkAction() {
            super("link-remove");
        }

		@Override
		public void actionPerformed(ActionEvent e) {
            JEditorPane editor = getEditor(e);
            if (editor != null) {
            	@SuppressWarnings("unused")
				String selectedText = editor.getSelectedText();

                StyledEditorKit kit = getStyledEditorKit(editor);
                MutableAttributeSet attr = kit.getInputAttributes();
                @SuppressWarnings("unused")
				Object link = attr.getAttribute("link");

                // Replacing the selection's attributes with a set that holds only underline off is
                // what takes away the link and the blue foreground.
                SimpleAttributeSet sas = new SimpleAttributeSet();
                sas.removeAttribute("link");
                sas.removeAttribute(StyleConstants.Foreground);
                StyleConstants.setUnderline(sas, false);

                setCharacterAttributes(editor, sas, true);
                // Leaves the caret at the start with nothing selected.
                editor.select(0,0);
            }
        }
    }

    /**
     * A negative value means no cap; getPreferredSize applies it only when it is zero or more.
     */
    private int maxPreferredWidth = -1;
    /**
     * When false, getScrollableTracksViewportWidth lets the pane grow wider than its viewport
     * instead of wrapping.
     */
    private boolean wrapLines = true;
    /**
     * The link under the pointer when the popup opened over a link; it is handed to the edit
     * dialog.
     */
    private String selectedLink;
    /**
     * Zero or less means no limit. It is kept here because setText replaces the document and must
     * set the limit on the new one.
     */
    private int limit;
    /**
     * Menus whose items are appended to every link popup; addMouseListener fills this list without
     * duplicates.
     */
    private List<PropogatablePopupMenu> propogatedPopupMenus;

    /**
     * Stored instead of being registered as a mouse listener, and asked for suggestions only when
     * a popup is built.
     */
    private IQAutoSpellCheckHandler spellCheckHandler;

    /**
     * Attached to each tooltip created while it is non-null; showOneTimeTooltip sets it, and it is
     * cleared once that tooltip is removed.
     */
    private PropertyChangeListener oneTimeTooltipListener;

    /**
	 * The Constructor.
	 */
	public HyperTextPane() {
        this(null, true);
    }

    /**
	 * The Constructor.
	 *
	 * @param text the text
	 * @param alwaysEditable the always editable flag
	 */
	public HyperTextPane(String text, boolean alwaysEditable) {
        super();

        if (text != null) {
            setText(text);
        }

        // Only an editable pane listens to its own mouse events, so a pane built read-only here
        // gets no link popup.
        if (alwaysEditable) {
            addMouseListener(this);
        }
        setEditable(alwaysEditable);
        // A non-null tooltip text registers the pane with ToolTipManager, so
        // getToolTipText(MouseEvent) is consulted as the mouse moves.
        setToolTipText("");

        propogatedPopupMenus = new ArrayList<PropogatablePopupMenu>();
    }

    @Override
    protected EditorKit createDefaultEditorKit() {
        // Makes the default document a HyperStyledDocument, which the casts in setText and
        // setLimit depend on.
        return new HyperEditorKit();
    }

    /**
	 * Gets the unprocessed text.
	 *
	 * @return the unprocessed text
	 */
	public String getUnprocessedText() {
        return super.getText();
    }

	@Override
	public String getText() {
        return getText(0, getDocument().getLength());
    }

	/**
	 * Rebuilds the markup for the range: each maximal run of linked characters becomes
	 * "(run)[link]". Example: "see home now" with "home" linked to h1 gives "see (home)[h1] now".
	 * Only null versus non-null is checked, so neighbouring runs with different links join into
	 * one run labelled with the first link. A label cannot hold "(", so a linked "(" is written
	 * as plain text between two runs: "a (b" linked to h1 gives "(a )[h1]((b)[h1]". Offsets index
	 * both the document and rawText.
	 */
	@Override
	public String getText(int offs, int len) {
        // Plain text of the whole document; the loop below slices segments out of it.
        String rawText = super.getText();
        StyledDocument document = getStyledDocument();
        boolean isStarted = false;
        int actualPosition = offs;
        String actualLink = null;

        StringBuffer result = new StringBuffer();
        int end = offs + len;
        for (int i = offs; i < end; i++) {
            Element characterElement = document.getCharacterElement(i);
            AttributeSet attrSet = characterElement.getAttributes();
            Object link = attrSet.getAttribute("link");

            // An unlinked character or a "(" closes an open run, and that character begins the
            // next plain segment.
            if (link == null || rawText.charAt(i) == '(') {
                if (isStarted) {
                    result.append('(').append(rawText, actualPosition, i).append(')').append('[').append(actualLink).append(']');
                    isStarted = false;
                    actualLink = null;
                    actualPosition = i;
                }
            } else {
                // First linked character of a run: flush the plain text before it and keep this
                // character's link as the run's label.
                if (!isStarted) {
                    result.append(rawText, actualPosition, i);
                    actualLink = link.toString();
                    isStarted = true;
                    actualPosition = i;
                }
            }
        }

        // Flush the tail, which is plain text or a run still open at the end. With len 0 the loop
        // does nothing and the result is empty.
        if (!isStarted) {
            result.append(rawText, actualPosition, end);
        } else {
            result.append('(').append(rawText, actualPosition, end).append(')').append('[').append(actualLink).append(']');
        }

        return result.toString();
    }

	@Override
	public void setText(String textWithLinks) {
        boolean wasEditable = isEditable();
        // Editing is forced on while text and links are applied; wasEditable restores the old
        // state at the end.
        setEditable(true);
        // A kit built around the current document creates a fresh HyperStyledDocument that carries
        // over its properties, filter and listeners; swapping it in drops every old character
        // attribute.
        HyperEditorKit hyperEditorKit = new HyperEditorKit((HyperStyledDocument) getDocument());
        setStyledDocument(hyperEditorKit.createDefaultDocument());
        // Auto spell check wraps the kit to draw its underline, so the new kit is wrapped again.
        setEditorKit(getEditorKit() instanceof AutoSpellEditorKit ? new AutoSpellEditorKit(hyperEditorKit) : hyperEditorKit);
        String cleanText = textWithLinks;
        List<Match> matches = new ArrayList<Match>();
        // Group 1 is the label, which may not contain "(", and group 2 is the link, matched lazily
        // up to the first "]".
        Pattern pattern = Pattern.compile("\\(([^(]+)\\)\\[(.*?)]");

        // Each pass strips the leftmost remaining markup and records where its label sits in the
        // shortened text.
        while (true) {
            Matcher m = pattern.matcher(cleanText);
            if (!m.find()) {
                break;
            }

            // Example: "go (here)[x1]!" gives group 1 from 4 to 8 and Match(x1, 4, 7), which
            // becomes 3 to 7, the place of "here" in "go here!".
            matches.add(new Match(m.group(2), m.start(1), m.end(1) - 1));

            // quoteReplacement keeps "$" and "\" in a label literal, so they are not read as group
            // references.
            cleanText = m.replaceFirst(Matcher.quoteReplacement(m.group(1)));
        }

        super.setText(cleanText);

        for (Match m : matches) {
            select(m.start, m.end);
            // Each link is applied by selecting its label and firing AddLinkAction with this pane
            // as source and the link as command.
            new AddLinkAction().actionPerformed(new ActionEvent(this, 0, m.link));
        }

        setEditable(wasEditable);

        if (textWithLinks.isEmpty()) {
            ((HyperStyledDocument)getDocument()).fireEmptyTextUpdate();
        }

        // Trims through getText, so links inside the first limit characters are written out as
        // markup and reapplied by the recursive call.
        if (limit > 0) {
            ((HyperStyledDocument)getDocument()).setLimit(limit);

            if (getDocument().getLength() > limit) {
                setText(getText(0, limit));
            }
        }
    }

	@Override
	public String getToolTipText(MouseEvent evt) {
        // Maps the pointer to a document offset; a linked character there shows its link as the
        // tooltip.
        int position = viewToModel(evt.getPoint());
        StyledDocument document = getStyledDocument();
        Element characterElement = document.getCharacterElement(position);
        AttributeSet attrSet = characterElement.getAttributes();
        Object link = attrSet.getAttribute("link");
        if (link != null) {
            return link.toString();
        }
        String toolTipText = super.getToolTipText();
        // Otherwise the text set with setToolTipText is used, and a blank one becomes null, which
        // shows no tooltip.
        return toolTipText.isBlank() ? null : toolTipText;
    }

    /**
	 * Generate popup menu for links.
	 *
	 * @param evt the evt
	 * @return the j popup menu
	 */
	public JPopupMenu generatePopupMenuForLinks(final MouseEvent evt) {
        HyperPopupMenu popup = new HyperPopupMenu("Links");
        final HyperTextPane hyperPane = this;

        final JMenuItem insertLinkMenu = new JMenuItem("Insert Hyperlink");
        // Opens the dialog in insert mode on the current selection and links the selection to the
        // chosen link only when isToInsert reports true.
        insertLinkMenu.addActionListener(e -> {
                HyperlinkLibraryDialog dialog = HyperlinkLibraryDialog.insertMode(getSelectedText());
                dialog.display();

                if (dialog.isToInsert()) {
                    ActionEvent insertEvent = new ActionEvent(hyperPane, e.getID(), dialog.getChosenLink());
                    new AddLinkAction().actionPerformed(insertEvent);
                }
        });
        final JMenuItem editLinkMenu = new JMenuItem("Edit Hyperlink...");
        editLinkMenu.addActionListener(e -> {
                // Edit mode starts from selectedLink, captured when the menu opened over a link.
                HyperlinkLibraryDialog dialog = HyperlinkLibraryDialog.editMode(getSelectedText(), selectedLink);
                dialog.display();

                if (dialog.isToInsert()) {
                    ActionEvent editEvent = new ActionEvent(hyperPane, e.getID(), dialog.getChosenLink());
                    new EditLinkAction().actionPerformed(editEvent);
                }
        });

        final JMenuItem removeLinkMenu = new JMenuItem("Remove Hyperlink");
        removeLinkMenu.addActionListener(e -> {
                // The event source here is the menu item, so the action falls back to the focused
                // text component; the grabFocus call when the menu opens makes that this pane.
                new RemoveLinkAction().actionPerformed(e);
        });

        popup.add(insertLinkMenu);
        popup.add(editLinkMenu);
        popup.add(removeLinkMenu);

        popup.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                HyperTextPane editor = (HyperTextPane) ((JPopupMenu) e.getSource()).getInvoker();
                String selectedText = getSelectedText();
                editor.grabFocus();

                // With nothing selected, the point recorded by HyperPopupMenu decides: the one
                // character there is selected and tested for a link.
                if (selectedText == null) {
                    Point clickedPoint = ((HyperPopupMenu) e.getSource()).getClickedPoint();
                    int position = editor.viewToModel(clickedPoint);

                    editor.setSelectionStart(position);
                    editor.setSelectionEnd(position + 1);
                    StyledDocument document = getStyledDocument();

                    Element characterElement = document.getCharacterElement(position);
                    AttributeSet attrSet = characterElement.getAttributes();
                    Object link = attrSet.getAttribute("link");
                    if (link != null) {
                        selectedLink = document.getCharacterElement(position).getAttributes().getAttribute("link").toString();
                        selectNearestLink(editor);
                    } else {
                        selectNearestWord(editor);
                    }
                } else {
                    // With a selection, the kit's input attributes, which it updates from the text
                    // at the caret, decide whether the menu acts on a link.
                    StyledEditorKit editorKit = (StyledEditorKit) getEditorKit();
                    MutableAttributeSet attrs = editorKit.getInputAttributes();
                    Object link = attrs.getAttribute("link");
                    if (link != null) {
                        selectedLink = attrs.getAttribute("link").toString();
                        selectNearestLink(editor);
                    } else {
                        showInsert();
                    }
                }
            }

            // Widens the selection to the linked run around it. Example: in "go here!" with "here"
            // linked, a selection from 5 to 6 scans left to unlinked 2 and right to unlinked 7, so
            // 3 to 7 is selected. Any link value counts, so touching runs with different links are
            // selected together.
            private void selectNearestLink(HyperTextPane editor) {
                StyledDocument document = getStyledDocument();
                String text = editor.getUnprocessedText();
                int startPosition = editor.getSelectionStart();
                int endPosition = editor.getSelectionEnd();

                for (;startPosition >= 0; startPosition--) {
                    Element characterElement = document.getCharacterElement(startPosition);
                    AttributeSet attrSet = characterElement.getAttributes();
                    Object link = attrSet.getAttribute("link");
                    if (link == null) {
                        break;
                    }
                }

                // The left scan stops one before the run, or at -1, so this steps forward onto the
                // run's first character.
                startPosition += 1;
                for (;endPosition < text.length(); endPosition++) {
                    Element characterElement = document.getCharacterElement(endPosition);
                    AttributeSet attrSet = characterElement.getAttributes();
                    Object link = attrSet.getAttribute("link");
                    if (link == null) {
                        break;
                    }
                }

                editor.select(startPosition, endPosition);
                showEdit();
            }

            // Widens the selection to word boundaries with Utilities; on a bad offset the stack
            // trace is printed, the selection stays as it was, and insert is offered anyway.
            private void selectNearestWord(HyperTextPane editor) {
                @SuppressWarnings("unused")
				String text = editor.getUnprocessedText();
                int startPosition;
                int endPosition;

                try {
                    startPosition = Utilities.getWordStart(editor, editor.getSelectionStart());
                    endPosition = Utilities.getWordEnd(editor, editor.getSelectionEnd());
                    editor.select(startPosition, endPosition);
                } catch (BadLocationException e1) {
                    e1.printStackTrace();
                }

                showInsert();
            }

            private void showInsert() {
                insertLinkMenu.setVisible(true);
                editLinkMenu.setVisible(false);
                removeLinkMenu.setVisible(false);
            }

            private void showEdit() {
                insertLinkMenu.setVisible(false);
                editLinkMenu.setVisible(true);
                removeLinkMenu.setVisible(true);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                log.trace("popupMenuWillBecomeInvisible");
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                HyperTextPane editor = (HyperTextPane) ((HyperPopupMenu) e.getSource()).getInvoker();
                editor.select(0,0);
                log.trace("popupMenuCanceled");
            }
        });

        // Adding a component removes it from its old parent, so these items move out of their
        // source menu into this popup; a separator comes before each source that has items.
        for (PropogatablePopupMenu ppm : propogatedPopupMenus) {
            JPopupMenu propogatedPopupMenu = ppm.getPropogatedPopupMenu();
            if (propogatedPopupMenu.getSubElements().length > 0) {
                popup.addSeparator();
            }
            for (MenuElement subElement : propogatedPopupMenu.getSubElements()) {
                if (subElement instanceof JMenuItem) {
                    popup.add((JMenuItem) subElement);
                }
            }
        }

        if (spellCheckHandler != null) {
            // Suggestions are for the clicked point; they follow an italic "Spelling" label only
            // when the handler returns a non-empty menu.
            JPopupMenu suggestionPopup = spellCheckHandler.getSuggestionPopup(this, evt.getPoint());
            if (suggestionPopup != null && suggestionPopup.getComponents().length > 0) {
                popup.addSeparator();

                JLabel spellingLabel = new JLabel("Spelling");
                spellingLabel.setFont(spellingLabel.getFont().deriveFont(Font.ITALIC));
                popup.add(spellingLabel);

                for (Component subElement : suggestionPopup.getComponents()) {
                    popup.add(subElement);
                }
            }
        }

        return popup;
    }

    /**
	 * Sets the maximum width.
	 *
	 * @param maximumWidth the new maximum width
	 */
	public void setMaximumPreferredWidth(int maximumWidth) {
        this.maxPreferredWidth = maximumWidth;
    }

	@Override
	public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Example: with the cap at 300, a natural width of 420 becomes 300, and a width of 200 is
        // left as is.
        if (maxPreferredWidth >= 0) {
            if (d.width > maxPreferredWidth) {
                d.width = maxPreferredWidth;
            }
        }
        return d;
    }

    /**
	 * Sets the line wrap.
	 *
	 * @param wrap the new line wrap
	 */
	public void setLineWrap(boolean wrap) {
        this.wrapLines = wrap;
    }

    /**
	 * Gets the limit.
	 *
	 * @return the limit
	 */
	public int getLimit() {
        return limit;
    }

    /**
	 * Sets the limit.
	 *
	 * @param limit the new limit
	 */
	public void setLimit(int limit) {
        // setText reads the field again when it creates a new document; the current document gets
        // the limit now.
        this.limit = limit;
        ((HyperStyledDocument)getDocument()).setLimit(limit);
    }

	@Override
	public boolean getScrollableTracksViewportWidth() {
        // Without wrapping, the pane tracks the viewport only while its preferred width fits its
        // parent: 500 against a 400-wide parent gives false, so the scroll pane scrolls
        // horizontally. It expects a parent.
        return wrapLines ? super.getScrollableTracksViewportWidth() : getUI().getPreferredSize(this).width <= getParent().getSize().width;
    }

	@Override
	public synchronized void addMouseListener(MouseListener l) {
        // PropogatablePopupMenu listeners are recorded for the popup and still get mouse events;
        // the spell-check handler is only stored, not registered; every other listener registers
        // normally.
        if (l instanceof PropogatablePopupMenu) {
            if (!propogatedPopupMenus.contains(l)) {
                propogatedPopupMenus.add((PropogatablePopupMenu)l);
            }
            super.addMouseListener(l);
        } else if (l instanceof IQAutoSpellCheckHandler) {
            spellCheckHandler = (IQAutoSpellCheckHandler) l;
        } else {
            super.addMouseListener(l);
        }
    }

    /**
	 * Check for popup.
	 *
	 * @param evt the evt
	 */
	protected void checkForPopup(MouseEvent evt) {
        // isPopupTrigger is true on press on some platforms and on release on others, so both
        // handlers call this; consuming the event marks it handled.
        if (evt.getComponent() instanceof HyperTextPane && evt.isPopupTrigger()) {
            log.trace("showing popup menu from inside direct event processing");
            JPopupMenu popupMenu = generatePopupMenuForLinks(evt);
            popupMenu.show(this, evt.getX(), evt.getY());

            evt.consume();
        }
    }

	@Override
	public void mouseClicked(MouseEvent e) {
    }

	@Override
	public void mousePressed(MouseEvent e) {
        checkForPopup(e);
    }

	@Override
	public void mouseReleased(MouseEvent e) {
        checkForPopup(e);
    }

	@Override
	public void mouseEntered(MouseEvent e) {
    }

	@Override
	public void mouseExited(MouseEvent e) {
    }

	@Override
	public JToolTip createToolTip() {
        // Each new tooltip gets the one-time listener while it is set, so that the tooltip's
        // removal can clear the text.
        JToolTip toolTip = super.createToolTip();

        if (oneTimeTooltipListener != null) {
            toolTip.addPropertyChangeListener(oneTimeTooltipListener);
        }

        // Tooltips get displayed only the first time they are used.
        return toolTip;
    }

    @Override
    public void showOneTimeTooltip(String message) {
        setToolTipText(message);

        // Remove tooltip on next removal
        oneTimeTooltipListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // An "ancestor" change from non-null to null means the tooltip component was taken
                // off screen.
                if (evt.getPropertyName().equalsIgnoreCase("ancestor") && evt.getOldValue() != null && evt.getNewValue() == null) {
                    // Tooltip has been removed, remove tooltip from component
                    oneTimeTooltipListener = null;
                    setToolTipText("");
                }
            }
        };

        // Feeds ToolTipManager a synthetic mouse move over this pane at 0,0 so that it handles the
        // new text without the pointer moving.
        ToolTipManager.sharedInstance().mouseMoved(new MouseEvent(this, 0, 0L, 0, 0, 0, 0, false));
    }

    /**
     * Holds a link and its label's bounds in the clean text, with the end exclusive.
     */
    private class Match {
        String link;
        int start;
        int end;

        public Match(String link, int start, int end) {
            this.link = link;
            // Group 1 begins just after the "(" that is removed, so stepping back one gives the
            // label's start in the clean text.
            this.start = start > 0 ? start - 1 : start;
            // The caller passes end(1) - 1, which is the exclusive end once the "(" is gone.
            this.end = end;
        }
    }
}
