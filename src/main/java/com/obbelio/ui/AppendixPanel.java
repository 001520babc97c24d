/*
 * Shows the appendix images of an inspection as pages of six thumbnails in a three-by-two grid,
 * with a combo box choosing the page. activate rebuilds everything: it collects the inspection's
 * appendix images whose files exist, rebuilds the page list, clamps the selected page and refills
 * the grid. The combo, grid and holder panel are created on the first call and reused afterwards.
 * The combo's listener calls activate again, so changing the page re-runs the whole pass with the
 * stored inspection.
 */
package com.obbelio.ui;

import com.obbelio.data.AppendixCategory;
import com.obbelio.data.ImageManager;
import com.obbelio.data.Inspection;
import com.obbelio.data.NameValuePair;
import com.obbelio.data.NamedImage;
import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.image.ThumbNail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public final class AppendixPanel extends JPanel {
    private AppendixCategory       appendixCategory;
    private JComboBox<String>      comboAppendix;
    private List<NamedImage>       appendixImages;
    private JPanel                 panelAppendix;
    private Inspection             inspection;

    public AppendixPanel(AppendixCategory appendixCategory) {
        this.appendixCategory = appendixCategory;
        setName(appendixCategory.getName());
    }

    public AppendixCategory getCategory() {
        return appendixCategory;
    }

    public synchronized void activate(final Inspection inspection) {
        this.inspection = inspection;
        // The list is reused across calls, and clearing it drops the images of an earlier
        // inspection before the new ones are added.
        if (appendixImages == null) {
            appendixImages = new ArrayList<NamedImage>();
        } else {
            appendixImages.clear();
        }
        SettingsStorage ss = SettingsStorage.instance();
        for (NameValuePair nameValuePair : inspection.getImagesAppendix()) {
            // Appendix entries whose image file is not on disk are skipped, so they take no slot
            // on any page.
            if (ImageManager.getImageFile(nameValuePair.getName()).exists()) {
                appendixImages.add(new NamedImage(null, nameValuePair.getName(), nameValuePair.getValue()));
            }
        }
        if (comboAppendix == null) {
            comboAppendix = new JComboBox<>();
            comboAppendix.setPreferredSize(ss.scaledDimension(200, 20));
            // The listener re-runs activate with the inspection of the latest activate call.
            comboAppendix.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    activate(AppendixPanel.this.inspection);
                }
            });
        }
        int size = appendixImages.size();
        // Read before removeAllItems empties the selection; on the first call the combo is empty
        // and this is -1.
        int selected = comboAppendix.getSelectedIndex();
        comboAppendix.removeAllItems();
        // up to 10 appendix pages of 6 images each
        if (selected < 0 || selected >= 10 || selected * 6 >= size) {
            selected = 0;
        }
        // One item is added for each started page of six, capped at ten. With 14 images the loop
        // adds #1 and #2, then adds #3 and stops since 18 >= 14; with no images it adds only #1.
        for (int i = 1; i <= 10; i++) {
            comboAppendix.addItem("Appendix #" + Integer.toString(i));
            if (i * 6 >= size || size == 0) {
                break;
            }
        }
        comboAppendix.setSelectedIndex(selected);
        if (panelAppendix == null) {
            panelAppendix = new JPanel(new GridLayout(3, 2, 1, 1));
            panelAppendix.setBackground(Color.WHITE);
            panelAppendix.setPreferredSize(ss.scaledDimension(580, 570));
            panelAppendix.setBorder(new TitledBorder(""));
            JPanel panelHolderAppendix = new JPanel(new BorderLayout());
            panelHolderAppendix.add(comboAppendix, BorderLayout.NORTH);
            panelHolderAppendix.add(panelAppendix, BorderLayout.CENTER);
            add(panelHolderAppendix);
        } else {
            panelAppendix.removeAll();
        }
        // Always fills six cells, matching the 3x2 grid; with 14 images on page index 2 this asks
        // for indices 12 to 17, giving two thumbnails and four disabled placeholders.
        for (int i = selected * 6; i < (selected + 1) * 6; i++) {
            final ThumbNail thumbnail = createLocationThumbnail(i);
            thumbnail.updateIcon(ss.scaled(290), ss.scaled(190));
            panelAppendix.add(thumbnail);
        }
        updateUI();
    }

    private ThumbNail createLocationThumbnail(int index) {
        ThumbNail thumbnail;
        // Indices past the loaded images get an empty, disabled thumbnail so the grid keeps its
        // six cells.
        if (index < appendixImages.size()) {
            thumbnail = new ThumbNail(appendixImages.get(index));
            thumbnail.getNamedImage().setImage(null);
            thumbnail.setToolTipText(appendixImages.get(index).getFilename());
        } else {
            thumbnail = new ThumbNail(null);
            thumbnail.setEnabled(false);
        }
        thumbnail.setBackground(Color.WHITE);
        return thumbnail;
    }
}
