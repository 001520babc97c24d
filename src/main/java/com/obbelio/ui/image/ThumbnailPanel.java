/*
 * Lays out a three-column grid of ThumbNail buttons for a list of named images and reports clicks
 * to a ThumbnailSelectionListener. init rebuilds the grid, reusing thumbnails cached by filename
 * in _thumbnailsMap, and starts an IconLoader thread. That thread reads each image off the event
 * thread and then makes its icon on the event thread. A popup menu stores a sort order in
 * SettingsStorage, sorts the last list and calls init again. init stops and joins the previous
 * loader before it clears _toLoadIcons, because the loader iterates that list.
 */
package com.obbelio.ui.image;

import com.obbelio.data.ImageManager;
import com.obbelio.data.NamedImage;
import com.obbelio.data.SettingsStorage;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ThumbnailPanel extends JPanel {
    //=============================================================
    private IconLoader _loader;
    /**
     * Thumbnails from the last init, in grid order; only the current loader reads this list.
     */
    private Vector<ThumbNail> _toLoadIcons;

    public interface ThumbnailSelectionListener {
        void thumbnailSelected(ThumbNail thumbnail);
    }

    /**
     * One is created per thumbnail and attached once its icon is made; it forwards the click to
     * the panel's listener.
     */
    public class ThumbnailActionListener implements ActionListener
    {
        ThumbNail _thumbnail;
        public ThumbnailActionListener(ThumbNail thumbnail)
        {
            _thumbnail = thumbnail;
        }
        @Override
        public void actionPerformed(ActionEvent e)
        {
            _thumbnailListener.thumbnailSelected(_thumbnail);
        }
    }

    /**
     * Maps filename to thumbnail. A thumbnail enters the map only after its icon was made, so
     * reused entries already show an icon.
     */
    private HashMap<String, ThumbNail> _thumbnailsMap;
    private ThumbnailSelectionListener _thumbnailListener;
    private JPopupMenu popupMenu;
    //==============================================================

    public ThumbnailPanel(ThumbnailSelectionListener thumbnailListener) {
        _thumbnailListener = thumbnailListener;
        _thumbnailsMap = new HashMap<>();
        _toLoadIcons = new Vector<>();

        initPopupMenu();
        setComponentPopupMenu(popupMenu);
    }
    /**
     * The same Vector that was passed to init, so the sort items reorder the caller's list in
     * place.
     */
    private Vector<? extends NamedImage> latestImages;

    private void initPopupMenu() {
	    popupMenu = new JPopupMenu();

	    JLabel sortByLabel = new JLabel("Sort by");
	    sortByLabel.setFont(getFont().deriveFont(Font.ITALIC));
	    popupMenu.add(sortByLabel);

	    SettingsStorage ss = SettingsStorage.instance();

	    // Keeps exactly one sort item checked; the initial check comes from the stored setting.
	    ButtonGroup group = new ButtonGroup();

	    JMenuItem byName = new JCheckBoxMenuItem("Name (A → Z)");
	    byName.setSelected(ss.getImageSorting() == ImageSorting.NAME_ASC);
	    group.add(byName);
	    // Each item stores its order, sorts latestImages and rebuilds with doRefresh false, so
	    // cached thumbnails and their icons are reused.
	    byName.addActionListener(e -> {
	        ss.setImageSorting(ImageSorting.NAME_ASC);
	        latestImages.sort(ImageManager.getImageComparator());
	        init(latestImages, false);
        });

        JMenuItem byNameDesc = new JCheckBoxMenuItem("Name (Z → A)");
	    byNameDesc.setSelected(ss.getImageSorting() == ImageSorting.NAME_DESC);
        group.add(byNameDesc);
        byNameDesc.addActionListener(e -> {
            ss.setImageSorting(ImageSorting.NAME_DESC);
            latestImages.sort(ImageManager.getImageComparator());
            init(latestImages, false);
        });

        JMenuItem byModifiedDate = new JCheckBoxMenuItem("Modified Date (oldest → latest)");
        byModifiedDate.setSelected(ss.getImageSorting() == ImageSorting.DATE_ASC);
        group.add(byModifiedDate);
        byModifiedDate.addActionListener(e -> {
            ss.setImageSorting(ImageSorting.DATE_ASC);
            latestImages.sort(ImageManager.getImageComparator());
            init(latestImages, false);
        });

        JMenuItem byModifiedDateDesc = new JCheckBoxMenuItem("Modified Date (latest → oldest)");
        byModifiedDateDesc.setSelected(ss.getImageSorting() == ImageSorting.DATE_DESC);
        group.add(byModifiedDateDesc);
        byModifiedDateDesc.addActionListener(e -> {
            ss.setImageSorting(ImageSorting.DATE_DESC);
            latestImages.sort(ImageManager.getImageComparator());
            init(latestImages, false);
        });

        popupMenu.add(byName);
        popupMenu.add(byNameDesc);
        popupMenu.add(byModifiedDate);
        popupMenu.add(byModifiedDateDesc);
    }

    //==========================================================

    private class IconLoader extends Thread {
        /**
         * Checked only between thumbnails, so termination waits for the image that is being read.
         */
        private volatile boolean _doTerminate = false;

        public IconLoader() {
            super("IconLoader");
        }

        public void doTerminate() {
            _doTerminate = true;
        }

        @Override
        public void run()
        {
            SettingsStorage ss = SettingsStorage.instance();
            for (ThumbNail nail : _toLoadIcons)
            {
                // The file is read on this thread; the thumbnail and the grid are Swing components,
                // so they are changed on the event thread.
                if (nail.getIcon() == null) nail.getNamedImage().getImage();
                SwingUtilities.invokeLater(() -> {
                    // init sets the flag on the event thread, so a stopped run changes and caches
                    // nothing.
                    if (_doTerminate)return;
                    if (nail.updateIcon(ss.scaled(62), ss.scaled(56)))
                    {
                        _thumbnailsMap.put(nail.getNamedImage().getFilename(), nail);
                        // A cached thumbnail passes through here again after each init, so its old
                        // listeners are removed first; otherwise one click would report the
                        // selection several times.
                        ActionListener[] oldListeners = nail.getListeners(ActionListener.class);
                        for (ActionListener listener : oldListeners) nail.removeActionListener(listener);
                        nail.addActionListener(new ThumbnailActionListener(nail));
                        nail.setComponentPopupMenu(popupMenu);
                    } else {
                        // A thumbnail with neither an image nor an icon is dropped from the grid.
                        nail.getParent().remove(nail);
                    }

                    updateUI();
                });
                if (_doTerminate)break;
            }
        }
    }

    /**
     * An uncached image gets a new thumbnail that is not stored in the map yet.
     */
    public synchronized ThumbNail getThumbnail(NamedImage namedImage) {
        ThumbNail nail = _thumbnailsMap.get(namedImage.getFilename());
        return nail == null ? new ThumbNail(namedImage) : nail;
    }

    public synchronized void init(Vector<? extends NamedImage> images, boolean doRefresh) {
        this.latestImages = images;

        if (_loader != null)
        {
            _loader.doTerminate();
            try
            {
                // The loader only posts work with invokeLater and never waits on the event thread,
                // so this join ends even when init runs on that thread.
                _loader.join();
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            _loader = null;
        }

        _toLoadIcons.clear();
        this.removeAll();
        setLayout(new GridLayout(0, 3, 3, 3));
        for (NamedImage image : images) {
            // doRefresh drops the cached thumbnail, so the image is read and scaled again.
            if(doRefresh) {
                _thumbnailsMap.remove(image.getFilename());
            }
            ThumbNail nail = getThumbnail(image);
            // A cached thumbnail is reused only when its own image still has the requested
            // filename.
            if (!nail.getNamedImage().getFilename().equals(image.getFilename())) {
                _thumbnailsMap.remove(image.getFilename());
                nail = new ThumbNail(image);
            }
            nail.setToolTipText(nail.getNamedImage().getFilename());
            this.add(nail);
            _toLoadIcons.add(nail);
        }
        // Pads the grid with empty cells up to 19 in total, e.g. 5 images get 14 fillers, so a
        // short list still lays out as seven rows of three.
        for (int i = images.size(); i <= 18; i++) {
            this.add(new JLabel());
        }

        updateUI();

        // A new thread is created each time, because a finished Thread cannot be started again.
        _loader = new IconLoader();
        _loader.start();
    }
}
