/*
 * Shows a titled list of check boxes, one for each note item of the inspection item given to the
 * constructor. Each check-box click goes to registered listeners as a property change whose name
 * is the box's text and whose new value is its selection. Check boxes sit in a pool, mCheckBoxes,
 * and are reused by position whenever the list is rebuilt, so redisplaying never adds extra
 * listeners. The title comes from the item passed to showStandardNotesForItem, while the listed
 * notes always come from the constructor's item.
 */
package com.obbelio.ui;

import com.obbelio.data.BaseInspectionItem;
import com.obbelio.data.PhotoCaptionItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.SwingPropertyChangeSupport;

public class StandardNotesPanel
    extends JPanel
    implements IStandardNotesPanel
{

    public static final String DELIMITER = ";";

    /**
     * One of these two prefixes starts every title; the constructor picks it from the item's type.
     */
    public static final String INSPECTION_ITEM_TITLE_PREFIX =
        "Custom Notes for Item - ";
    public static final String PHOTO_CAPTION_ITEM_PREFIX =
        "Photo Titles for Category - ";

    private final String prefix;

    public static final String LABEL_SUFFIX = ":";

    public static final Color LIGHT_GREEN_BACKGROUND =
        new Color(193, 255, 192);

    private final JLabel mTitle;
    private final Box mNotesBox;
    /**
     * Pool of reusable check boxes; it starts with five and grows one at a time in getCheckBox,
     * and boxes past the current note count keep their old text but aren't in mNotesBox.
     */
    private final ArrayList<MultilineCheckBox> mCheckBoxes;
    private final JLabel mNoNotesLabel;
    private final SwingPropertyChangeSupport mPropertyChangeSupport;
    private Color mBackground;
    private final BaseInspectionItem mInspectionItem;

    public StandardNotesPanel(BaseInspectionItem inspectionItem)
    {
        super(new BorderLayout());

        // Photo caption items get the photo-title prefix; every other item gets the custom-notes
        // prefix.
        if (inspectionItem instanceof PhotoCaptionItem)
        {
            prefix = PHOTO_CAPTION_ITEM_PREFIX;
        }
        else
        {
            prefix = INSPECTION_ITEM_TITLE_PREFIX;
        }

        mInspectionItem = inspectionItem;
        // Set before the check boxes are made so makeCheckBox gives them this color.
        mBackground = LIGHT_GREEN_BACKGROUND;
        mTitle = new JLabel("<html>Custom Notes</html>", SwingConstants.CENTER);
        mNotesBox = Box.createVerticalBox();
        mCheckBoxes = new ArrayList<MultilineCheckBox>(15);

        for (int i = 0; i < 5; i++)
        {
            mCheckBoxes.add(makeCheckBox());
        }

        mNoNotesLabel = new JLabel("There are no notes defined for this item.");
        mPropertyChangeSupport = new SwingPropertyChangeSupport(this);
        mTitle.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        mNotesBox.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(0, 8, 4, 8),
            BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)));
        setBackground(mBackground);
        setBorder(BorderFactory.createLineBorder(Color.black, 1));
        mNoNotesLabel.setForeground(Color.gray);
        mNoNotesLabel.setBackground(mBackground);
        add(mTitle, BorderLayout.NORTH);
        add(mNotesBox, BorderLayout.CENTER);
        showStandardNotesForItem(mInspectionItem);
    }

    /**
     * Listeners go to this panel's own support object, the one the check-box handlers fire
     * through, instead of the JPanel's built-in listener list.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        mPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        mPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void refreshCheckBoxes()
    {
        refreshCheckBoxes(mInspectionItem.getNote());
    }

    /**
     * Matches by substring anywhere in text, so a note "Loose shingle, leak" ticks boxes "leak"
     * and "Loose shingle" and also a box "shingle"; pooled boxes not currently shown are updated
     * too.
     */
    @Override
    public void refreshCheckBoxes(String text)
    {
        for (MultilineCheckBox checkBox : mCheckBoxes)
        {
            checkBox.getCheckBox()
                .setSelected(text.indexOf(checkBox.getText()) > -1);
        }
    }

    @Override
    public void showStandardNotesForItem(BaseInspectionItem item)
    {
        changeBackground(LIGHT_GREEN_BACKGROUND);
        showStandardNotes(getTitle(item.getLabel(), item.getNameWithLinksAsA()),
            true);
    }

    /**
     * Shows a title with an empty quoted name and only the no-notes label, since no check boxes
     * are added when isToShow is false.
     */
    public void hideStandardNotes()
    {
        changeBackground(LIGHT_GREEN_BACKGROUND);
        showStandardNotes(getTitle("", ""), false);
    }

    /**
     * Builds an HTML title from the prefix, an opening quote, an optional "label: ", the name with
     * links turned into anchors and a closing quote. For label "3.1" and name "Roof (guide)[doc]"
     * the custom-notes title is <html>Custom Notes for Item - '3.1: Roof <a
     * href="doc">guide</a>'</html>.
     */
    private String getTitle(String label, String name)
    {
        StringBuilder title = new StringBuilder("<html>");
        title.append(prefix);
        title.append("'");

        if (label.length() > 0)
        {
            title.append(label);
            title.append(LABEL_SUFFIX);
            title.append(" ");
        }

        // turn "(text)[url]" links into HTML anchors
        title
            .append(name.replaceAll("\\(([^(]+)\\)\\[(.*?)]",
                "<a href=\"$2\">$1</a>"));
        title.append("'");
        title.append("</html>");

        return title.toString();
    }

    private void showStandardNotes(String title, boolean isToShow)
    {
        mTitle.setText(title);
        mNotesBox.removeAll();

        if (isToShow)
        {
            if (mInspectionItem.getNoteItems().size() > 0)
            {
                Iterator<?> iterator =
                    mInspectionItem.getNoteItems().iterator();

                int index = 0;
                MultilineCheckBox checkBox = null;
                String text = null;

                while (iterator.hasNext())
                {
                    text = iterator.next().toString();
                    // Indexes rise from 0 by one, so existing boxes are reused first and the pool
                    // grows only when there are more note items than boxes.
                    checkBox = getCheckBox(index++);
                    checkBox.setText(text);
                    checkBox.setToolTipText(text);
                    checkBox.setBackground(mBackground);
                    mNotesBox.add(checkBox);
                }
            }
        }

        if (mNotesBox.getComponentCount() == 0)
        {
            mNotesBox.add(mNoNotesLabel);
        }

        revalidate();
    }

    /**
     * Compares with the panel's actual background and updates only when it differs; check boxes
     * pick up mBackground later, when the list is rebuilt.
     */
    private void changeBackground(Color newBackground)
    {
        final Color currentBackground = getBackground();

        if (!currentBackground.equals(newBackground))
        {
            mBackground = newBackground;
            setBackground(mBackground);
            mNoNotesLabel.setBackground(mBackground);
            mNotesBox.setBackground(mBackground);
        }
    }

    /**
     * Callers ask for indexes in order, so index is never above the pool size and the insert at
     * index appends to the end.
     */
    private MultilineCheckBox getCheckBox(int index)
    {
        MultilineCheckBox checkBox = null;

        if (index < mCheckBoxes.size())
        {
            checkBox = mCheckBoxes.get(index);
        }
        else
        {
            checkBox = makeCheckBox();
            mCheckBoxes.add(index, checkBox);
        }

        return checkBox;
    }

    /**
     * The action listener reads the box's text at click time, so a reused box reports its current
     * note. The old value is the opposite of the new selection, and because the two always differ
     * the support delivers the event.
     */
    private MultilineCheckBox makeCheckBox()
    {
        final MultilineCheckBox checkBox = new MultilineCheckBox("");
        checkBox.setBackground(mBackground);

        checkBox.getCheckBox().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                mPropertyChangeSupport
                    .firePropertyChange(
                        new PropertyChangeEvent(StandardNotesPanel.this,
                            checkBox.getText(),
                            (checkBox.getCheckBox()
                                .isSelected() ? Boolean.FALSE
                                : Boolean.TRUE),
                            (checkBox.getCheckBox()
                                .isSelected() ? Boolean.TRUE
                                : Boolean.FALSE)));
            }
        });

        return checkBox;
    }
}
