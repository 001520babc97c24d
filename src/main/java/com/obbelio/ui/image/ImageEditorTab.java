/*
 * Edits images for one report page: a left browser lists source photos or library images, while
 * the right side shows the page's report slots, an editor for the chosen image, its caption field
 * and a notes panel. Every thumbnail choice goes through startEdit, which first calls
 * saveCurrentImage so edits to the previous report entry are written back. The add buttons store a
 * copy of the edited image plus its caption as a new entry in one of four inspection lists, and
 * _editThumbnail, _editType and _editIndex name the entry being edited. setParentPanel must run
 * first, since it calls init, which builds every component.
 */
package com.obbelio.ui.image;

import com.obbelio.data.FopUtils;
import com.obbelio.data.ImageManager;
import com.obbelio.data.InspectionConstants;
import com.obbelio.data.NameValuePair;
import com.obbelio.data.NamedImage;
import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.CategoryPanelBase;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.GeneralInformationPanel;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.IStandardNotesPanel;
import com.obbelio.ui.ImageEditorHoldingPanel;
import com.obbelio.ui.InspectionItemNoteEditorPanel;
import com.obbelio.ui.JFastScrollPane;
import com.obbelio.ui.ScalingUtils;
import com.obbelio.ui.edit.GeneralInformationEditablePanel;
import com.obbelio.ui.edit.StandardNotesEditablePanel;
import com.obbelio.ui.hyperlinklibrary.HyperTextPane;
import com.obbelio.ui.spellcheck.CheckableContainer;
import com.obbelio.ui.spellcheck.SpellChecker;
import com.obbelio.utils.DocumentPdfWrapFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements CheckableContainer so a spell checker can walk the caption field and the notes panel;
 * checkAll also steps through the filled report slots of this page by opening each one.
 */
public class ImageEditorTab extends JPanel implements CheckableContainer
{
    /**
     * Besides error logging, the trace level of this logger decides in startEdit whether a second
     * view at the custom PDF quality is shown.
     */
    private static Log log = LogFactory.getLog(ImageEditorTab.class);
    private static final boolean DEBUG = false;

    /**
     * Per-line caption width given to the wrap filter, 265 in all.
     */
    private static final int CAPTION_LINE_WIDTH = 255 + 10;
    /**
     * Held back at the start of a normal caption's first line, so CAPTION_MAX_WIDTH is {212, 265};
     * addImageToReport also uses it as the width budget for an appendix caption's category prefix
     * together with its ": ".
     */
    private static final int INDEX_TAB_WIDTH = 53;
    public static final int[] CAPTION_MAX_WIDTH = new int[] {
        CAPTION_LINE_WIDTH - INDEX_TAB_WIDTH
        , CAPTION_LINE_WIDTH
    };
    /**
     * Appendix captions get 265 on both lines; setEditType swaps between this array and
     * CAPTION_MAX_WIDTH in the wrap filter.
     */
    private static final int[] APPENDIX_CAPTION_MAX_WIDTH = new int[] {
            CAPTION_LINE_WIDTH
            , CAPTION_LINE_WIDTH
    };

    /**
     * CATEGORY, APPENDIX, INFO and LOGO name report lists that getReportImages resolves; PHOTO and
     * IMAGE name the left browser's source folders, for which getReportImages returns null and
     * saveCurrentImage writes nothing.
     */
    enum ImageType { INFORMATION, PHOTO, IMAGE, CATEGORY, APPENDIX, INFO, LOGO };

    /**
     * Minimum size, before display scaling, that startEdit upscales a smaller image to, and the
     * size of the editor view.
     */
    private final int ViewWidth = 340;
    private final int ViewHeight = 250;

    /**
     * What the left browser shows; it is also the type handed to startEdit when a browser
     * thumbnail is chosen, and the Refresh and open-folder buttons act on it.
     */
    private ImageType _leftThumbnailType = ImageType.PHOTO;
    /**
     * Type of the image being edited; with a report type, saveCurrentImage writes edits into that
     * list.
     */
    private ImageType _editType = ImageType.PHOTO;
    private ThumbNail _editThumbnail = null;
    /**
     * Position of the edited image in its report list, or -1 for a browser image, which
     * saveCurrentImage then skips because the index is out of range.
     */
    private int _editIndex = -1;

    private JPanel _imageLayout;
    private JLabel _labelCategory;
    private JLabel _labelThumbnail;
    private HyperTextPane _textCaption; // caption on the image view
    private JLabel _labelLayoutCategory;

    private ImageEditorController _controller;
    private ThumbnailPanel _panelThumbnail;
    private JFastScrollPane _viewScrollPane;
    private JPanel _viewPanel;
    private JButton _btnOpenInExplorer;
    private JButton _btnRemove;
    private JButton _btnAddCategory;
    private JButton _btnAddAppendix;
    private JButton _btnAddInfo;
    private JButton _btnAddLogo;
    private ImageEditorHoldingPanel _parent;

    private JPanel _panelHolderCategory;
    private JPanel _panelHolderAppendix;
    private JPanel _panelHolderInfo;
    private JPanel _panelHolderLogo;

    /**
     * Recreated by each updateLocationAppendix call; its selected index is the appendix page, each
     * page holding six slots.
     */
    private JComboBox _comboAppendix;

    private JPanel _photoInspectionNotesPanel;
    /**
     * One listener instance, so removing it before adding keeps it registered once on whichever
     * notes panel is current.
     */
    private PhotoInspectionNotesPanelListener photoInspectionNotesPanelListener = new PhotoInspectionNotesPanelListener();
    /**
     * Fixed holder for the notes panel; updatePhotoCaptionNotes moves the current notes panel into
     * it.
     */
    private JPanel notesPanel = new JPanel(new BorderLayout());

    /**
     * Slots rebuilt by the updateLocation methods; a slot's position equals its entry's index in
     * the report list, except appendix slots, whose indexes start at the selected page times six.
     */
    private ArrayList<ThumbNail> categoryThumbs;
    private ArrayList<ThumbNail> appendixThumbs;
    private ArrayList<ThumbNail> infoThumbs;
    private ArrayList<ThumbNail> logoThumbs;

    /**
     * Created in init after the first setCaption call, so setCaption allows it to be null, while
     * setEditType needs it set.
     */
    private DocumentPdfWrapFilter wrapFilter;

    /**
     * Built by init but never added to this panel; getThumbnailPanel hands it to the parent to
     * place.
     */
    private JPanel panelLeft;

    /**
     * The caption pane exists from construction; every other component is made in init, reached
     * through setParentPanel.
     */
    public ImageEditorTab() {
        super(new BorderLayout());

        _textCaption = new HyperTextPane();
        _textCaption.setLimit(96);
    }

    public void setParentPanel(ImageEditorHoldingPanel parent) {
        // Saves before _parent changes, because getReportImages reads the category list from
        // _parent and the pending edit belongs to the old page.
        saveCurrentImage(false);
        // Only a new parent re-runs init; init builds the components on its first call and on
        // later calls resets the edit state and rebuilds the category section.
        if ( _parent != parent ) {
            this._parent = parent;
            // Must be set before init, because init's setCaption("") calls refreshCheckBoxes on
            // this panel.
            setPhotoInspectionNotesPanel(this._parent.getPhotoInspectionNotesPanel());
            init();
            // The label exists only after init has run.
            this._labelCategory.setText(this._parent.getCategoryCaption());
            updateLeftThumbnailsPanel(_leftThumbnailType, false); // clean to re-read all photos
            // The logo section is rebuilt for the new parent here, since init's later calls
            // rebuild only the category section.
            updateLocationLogo();
        }
    }

    public void setPhotoInspectionNotesPanel(JPanel photoInspectionNotesPanel) {
        // remove the listener before adding it so it is registered only once
        if (_photoInspectionNotesPanel != null) {
            _photoInspectionNotesPanel.removePropertyChangeListener(photoInspectionNotesPanelListener);
        }

        // The argument must not be null, since it is dereferenced right away.
        _photoInspectionNotesPanel = photoInspectionNotesPanel;
        _photoInspectionNotesPanel.removePropertyChangeListener(photoInspectionNotesPanelListener);
        _photoInspectionNotesPanel.addPropertyChangeListener(photoInspectionNotesPanelListener);

        // Moves the new panel into notesPanel at once so the visible notes follow the parent.
        updatePhotoCaptionNotes();
    }

    /***
     * Moves PhotoCaptionNotes Panel into ImageEditorTab for display/use on that side
     */
    private void updatePhotoCaptionNotes() {
        // A Swing component has one parent, so adding it here also takes it out of its earlier
        // container; removeAll keeps notesPanel holding only the current one.
        notesPanel.removeAll();
        notesPanel.add(_photoInspectionNotesPanel, BorderLayout.NORTH);
    }

    /**
     * Needs _parent, so it works only after setParentPanel.
     */
    public String getCategoryName() {
        return _parent.getCategoryCaption();
    }

    public JPanel getThumbnailPanel() {
        return this.panelLeft;
    }

    private void setCaption(String text) {
        // Saved so the finally block can restore it; wrapFilter is still null during init's first
        // setCaption call.
        final int saveReserveHeadChars = wrapFilter != null ? wrapFilter.getReserveHeadChars() : 0;
        try {
            // With the reserve at zero the filter takes the full replacement text without a
            // protected head; the reserve chosen by setEditType is restored afterwards, even if
            // setText throws.
            if (wrapFilter != null) wrapFilter.setReserveHeadChars(0);
            // After the text changes, the notes panel, which must implement IStandardNotesPanel,
            // updates its check boxes from the new caption.
            this._textCaption.setText(text);
            ((IStandardNotesPanel) this._photoInspectionNotesPanel).refreshCheckBoxes(text);
        }
        finally {
            if (wrapFilter != null) wrapFilter.setReserveHeadChars(saveReserveHeadChars);
        }
    }

    private void updateButtonsEnable()
    {
        // Each of these actions works on the image being edited, so they are enabled only while
        // one is set.
        this._btnRemove.setEnabled(this._editThumbnail != null);
        // The category button exists only when updateLocationCategory built it for a
        // CategoryPanelBase parent.
        if ( this._parent instanceof CategoryPanelBase )
            this._btnAddCategory.setEnabled(this._editThumbnail != null);
        this._btnAddAppendix.setEnabled(this._editThumbnail != null);
        this._btnAddInfo.setEnabled(this._editThumbnail != null);
        this._btnAddLogo.setEnabled(this._editThumbnail != null);
    }

    /***
     * Called by the user to edit a new photo.
     * @param thumbnail thumbnail object recording the photo to edit
     */
    private void startEdit(final int thumbnailIndex, final ThumbNail thumbnail, final ImageEditorTab.ImageType thumbnailType)
    {
        // Order matters: the previous edit is saved with its own type and index before those
        // fields change, the view is reset to the report sections, and the old thumbnail's
        // in-memory image is dropped. A null thumbnail ends editing after that reset, leaving the
        // caption text as it was and the action buttons disabled.
        SettingsStorage ss = SettingsStorage.instance();
        saveCurrentImage(false);
        initViewPanel();
        if ( this._editThumbnail != null )
            this._editThumbnail.getNamedImage().setImage(null); // clean image in memory
        this._editThumbnail = thumbnail;
        this._editIndex = thumbnailIndex;
        // Switches the wrap widths and reserved head for the new type before the caption text is
        // set.
        setEditType(thumbnailType);
        updateButtonsEnable();

        if ( thumbnail == null )
            return;

        // A missing caption shows as an empty field.
        if ( thumbnail.getNamedImage().getCaption() != null ) {
            setCaption(thumbnail.getNamedImage().getCaption());
        } else {
            setCaption("");
        }

        BufferedImage image = this._editThumbnail.getNamedImage().getImage();
        // The scale is the larger of the two ratios so both sides reach the view size: 200×300
        // gives 340/200 = 1.7 and stays 1.7 since 300 ≥ 250, ending at 340×510, while 300×100
        // gives max(1.133, 2.5) = 2.5, ending at 750×250. Images of at least 340×250 keep scale 1
        // and are left as they are.
        boolean needToScale = false;
        float scale = 1;
        if ( image.getWidth() < ViewWidth ) {
            scale = ViewWidth / ((float)image.getWidth());
            needToScale = true;
        }
        if ( image.getHeight() < ViewHeight ) {
            scale = Math.max(scale, ViewHeight / ((float)image.getHeight()));
            needToScale = true;
        }

        if (needToScale) {
            EditableImage editableImage = new EditableImage(image, 0, 0);
            // The interpolation stored with the image is used for the upscale.
            editableImage.setInterpolationType(this._editThumbnail.getNamedImage().getInterpolationType());
            editableImage.scale(scale);
            // The upscaled image replaces the one in the thumbnail's NamedImage, so the editors
            // below and any later save start from it.
            this._editThumbnail.getNamedImage().setImage(editableImage.getImage());
        }

        // a new editor is created for each image
        ImageEditor proxyEditor = new ImageEditor(this._editThumbnail.getNamedImage(), ss.scaled(this.ViewWidth), ss.scaled(this.ViewHeight), ss.getCustomPdfQuality());
        ImageEditor editor = new ImageEditor(this._editThumbnail.getNamedImage(), proxyEditor, ss.scaled(this.ViewWidth), ss.scaled(this.ViewHeight));

        // The extra view is sized at the view size times the quality factor; at a display scale of
        // 1 and quality 0.5, 340×250 gives 170×125.
        boolean showCustomQualityImage = log.isTraceEnabled();
        startEdit(new ImageEditorController(editor,
                        new ImageEditorView(ss.scaled(this.ViewWidth), ss.scaled(this.ViewHeight)),
                        showCustomQualityImage ?  new ImageEditorView((int)(ss.scaled(this.ViewWidth) * ss.getCustomPdfQuality()), (int)(ss.scaled(this.ViewHeight) * ss.getCustomPdfQuality())) : null ) );

        editor.move(0, -10000);
    }

    private void startEdit(ImageEditorController controller)
    {
        // Kept in the field because saveCurrentImage and addImageToReport later read the
        // custom-quality image from it.
        this._controller = controller;

        JPanel panelCaption = new JPanel(new BorderLayout());
        Box labelsBox = Box.createVerticalBox();
        labelsBox.add(new JLabel("Photo "));
        labelsBox.add(new JLabel("Caption: "));
        panelCaption.add(labelsBox, BorderLayout.WEST);

        JScrollPane textEditorPanel = new JScrollPane(this._textCaption);
        // Preferred and maximum sizes are both set so the caption box stays one view width wide
        // and 44 high, scaled.
        textEditorPanel.setPreferredSize(SettingsStorage.instance().scaledDimension(ViewWidth, 44));
        textEditorPanel.setMaximumSize(SettingsStorage.instance().scaledDimension(ViewWidth, 44));
        panelCaption.add(textEditorPanel, BorderLayout.CENTER);

        JPanel panelDown = new JPanel();
        panelDown.setLayout(new BoxLayout(panelDown, BoxLayout.Y_AXIS));
        panelDown.add(this._controller.getView());
        panelDown.add(panelCaption);
        // Capping at the preferred size stops the enclosing layouts from stretching the editor
        // view.
        panelDown.setMaximumSize(panelDown.getPreferredSize());

        JPanel panelUpDown = new JPanel(new BorderLayout());
        panelUpDown.setBorder(new EmptyBorder(10,10,10,5));
        panelUpDown.add(panelDown, BorderLayout.NORTH);

        if (_controller.getCustomQualityView() != null) {
            JPanel panelCustomQualityImage = new JPanel();
            panelCustomQualityImage.setLayout(new BoxLayout(panelCustomQualityImage, BoxLayout.Y_AXIS));
            panelCustomQualityImage.add(this._controller.getCustomQualityView());
            panelCustomQualityImage.add(panelCaption);
            panelCustomQualityImage.setMaximumSize(panelCustomQualityImage.getPreferredSize());
            panelUpDown.add(panelCustomQualityImage, BorderLayout.SOUTH);
        }

        JPanel panelView = new JPanel(new BorderLayout());

        JPanel notesParentPanel = new JPanel(new BorderLayout());

        panelDown.setLayout(new BoxLayout(panelDown, BoxLayout.Y_AXIS));
        // Re-registered with remove-then-add so repeated edits never stack listeners.
        _photoInspectionNotesPanel.removePropertyChangeListener(photoInspectionNotesPanelListener);
        _photoInspectionNotesPanel.addPropertyChangeListener(photoInspectionNotesPanelListener);
        // Pulls the notes panel back into notesPanel, which is placed beside the editor next.
        updatePhotoCaptionNotes();
        notesParentPanel.add(notesPanel, BorderLayout.CENTER);
        notesParentPanel.setBorder(new EmptyBorder(10,5,10,10));

        panelView.add(notesParentPanel, BorderLayout.CENTER);
        panelView.add(panelUpDown, BorderLayout.WEST);
        // initViewPanel put the report sections at NORTH; the editor and notes take CENTER and the
        // controller SOUTH.
        _viewPanel.add(panelView, BorderLayout.CENTER);

        JPanel panelController = new JPanel(new BorderLayout());
        panelController.add(this._controller, BorderLayout.WEST);
        this._viewPanel.add(panelController, BorderLayout.SOUTH);
        // Deferred to the event queue, so the scroll bars are reset after this method and the
        // updates below have run, leaving the new content at its top-left corner.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _viewScrollPane.getHorizontalScrollBar().setValue(0);
                _viewScrollPane.getVerticalScrollBar().setValue(0);
            }
        });

        // The controller's view is refreshed once everything is in place, then the panel is laid
        // out again.
        this._controller.updateView();
        updateUI();
    }

    private Vector<NamedImage> getNamedVector(LinkedList<NameValuePair> images)
    {
        // Entries whose file no longer exists are left out, so the result can be shorter than the
        // list; each kept entry becomes a NamedImage built from the entry's name and value with no
        // image object.
        Vector<NamedImage> result = new Vector<NamedImage>();
        for ( NameValuePair image : images ) {
            if ( ImageManager.getImageFile(image.getName()).exists() )
                result.add(new NamedImage(null, image.getName(), image.getValue()));
        }
        return result;
    }

    /***
     * Get the list of images for the report.
     */
    private LinkedList<NameValuePair> getReportImages(ImageType imageType)
    {
        // Returns the list object the inspection holds; callers add, set and remove on it directly
        // and then mark the inspection dirty. CATEGORY falls back to the cover page list when the
        // parent is not a category panel, so it then matches INFO, and PHOTO and IMAGE give null.
        LinkedList<NameValuePair> result;
        switch (imageType) {
            case CATEGORY:
                if ( this._parent instanceof CategoryPanelBase )
                    result = ((CategoryPanelBase)this._parent).getCategory().getImagesCategory();
                else // default for Cover Page
                    result = IQApp.instance().getInspection().getGeneralInformation().getImagesInfo();
                break;
            case APPENDIX:
                result = IQApp.instance().getInspection().getImagesAppendix();
                break;
            case INFO:
                result = IQApp.instance().getInspection().getGeneralInformation().getImagesInfo();
                break;
            case LOGO:
                result = IQApp.instance().getInspection().getImagesLogo();
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * Updates the thumbnail panel, which is a browser.
     */
    private void updateLeftThumbnailsPanel(ImageType thumbnailType, boolean doRefresh)
    {
        // Stored first, since Refresh and the open-folder button act on whatever type was last
        // shown.
        _leftThumbnailType = thumbnailType;
        switch ( this._leftThumbnailType ) {
            case CATEGORY:
                this._labelThumbnail.setText("Category: \"" + getCategoryName() + "\"");
                break;
            case APPENDIX:
                this._labelThumbnail.setText("Appendix");
                break;
            case INFO:
                this._labelThumbnail.setText("Cover Page Logo");
                break;
            case LOGO:
                this._labelThumbnail.setText("Logo");
                break;
            // PHOTO and IMAGE read folders through ImageManager and pass doRefresh on; the report
            // types fall through to the code after the switch.
            case PHOTO:
                this._labelThumbnail.setText("Photos");
                this._btnOpenInExplorer.setToolTipText("Open IQ Photo Folder");
                this._panelThumbnail.init(ImageManager.getPhotos(), doRefresh);
                updateUI();
                return; // source image thumbnails - return!
            case IMAGE:
                this._labelThumbnail.setText("Library");
                this._btnOpenInExplorer.setToolTipText(String.format("Open %s Library Photo Folder", getCategoryName()));
                this._panelThumbnail.init(ImageManager.getImages(getCategoryName()), doRefresh);
                updateUI();
                return; // source image thumbnails - return!
            default:
                break;
        }

        // destination image thumbnails
        this._panelThumbnail.init(getNamedVector(getReportImages(this._leftThumbnailType)), false);
        updateUI();
    }

    private void setEditType(ImageType editType)
    {
        // The type also picks the wrap filter's widths, so this needs init's wrapFilter and, for
        // APPENDIX, a non-null _editThumbnail.
        this._editType = editType;
        switch (this._editType) {
            case APPENDIX:
                wrapFilter.setMaxWidths(APPENDIX_CAPTION_MAX_WIDTH);
                String caption = this._editThumbnail.getNamedImage().getCaption();
                int colon;
                int reserved = 0;
                // The head up to and including ": " is reserved: "Roof: cracked tile" has its
                // colon at 4, reserving 6 characters, and a caption without ": " reserves none.
                if (caption != null && (colon = caption.indexOf(": ")) >= 0) reserved = colon + 2;
                wrapFilter.setReserveHeadChars(reserved);

                break;
            default:
                wrapFilter.setMaxWidths(CAPTION_MAX_WIDTH);
                wrapFilter.setReserveHeadChars(0);
                break;
        }
    }

    private void removeImageFromReport(LinkedList<NameValuePair> list, int number)
    {
        // Removes from the head of the list, the oldest entries, until at most number remain,
        // deleting each entry's file as it goes; 61 entries with number 59 drops two, and 0
        // empties the list.
        while ( list.size() > number ) {
            File f = new File(list.getFirst().getName());
            f.delete();
            list.removeFirst();
        }
    }

    private void addImageToReport(ImageType editType)
    {
        // Nothing happens without an image being edited, which the button enabling also enforces.
        if ( this._editThumbnail == null )
            return;
        // Saving first keeps edits to the current report entry before the type, and then the
        // index, move on to the new entry.
        saveCurrentImage(false);
        // Sets the target's caption widths before the caption text is read.
        this.setEditType(editType);

        // The caption now in the field becomes the new entry's caption, unless a case below
        // changes it.
        String label = this._textCaption.getText();
        LinkedList<NameValuePair> images = getReportImages(this._editType);
        switch ( this._editType ) {
        case CATEGORY:
            // Four or more entries mean the category is full; the user may send the image to the
            // appendix instead, which re-enters this method with APPENDIX, and the category list
            // is left unchanged either way.
            if ( images.size() > 3 ) {
                int choice = JOptionPane.showConfirmDialog(IQApp.instance(),
                                                           "There is no room on this page, do you want to put this photo in the Appendix?",
                                                           "Category contains maximum number of images (2)",
                                                           JOptionPane.YES_NO_OPTION);
                if ( choice == JOptionPane.YES_OPTION ) // add to Appendix
                    addImageToReport(ImageType.APPENDIX);
                return;
            }
            break;
        // A caption already containing ':' is kept as is; otherwise the category name is cut to as
        // many characters as fit in 53 minus the width of ": ", and that cut name plus ": " goes
        // in front.
        case APPENDIX:
            // Trims the appendix to its 59 newest entries, so with the new one it holds at most 60,
            // the ten pages of six it can show.
            removeImageFromReport(images, 59);
            // when adding to Appendix: make the caption start with the Category name from the left tab:
            if ( label.indexOf(":") == -1 ) {
                //we know we're reserving 2 chars
                int maxPrefixWidth = INDEX_TAB_WIDTH - FopUtils.getCaptionWidth(": ");
                //"freeze" a part of the caption to prevent appearing in 2 or more lines:
                label = getCategoryName().substring(0, FopUtils.getCaptionLengthLimitByWidth(getCategoryName(), maxPrefixWidth)) + ": " + label;
            }
            break;
        case INFO: // Cover Page
            // The cover page and logo hold one image each, so the old entry and its file are
            // removed first.
            removeImageFromReport(images, 0);
            break;
        case LOGO:
            removeImageFromReport(images, 0);
            // Logo captions are fixed text.
            label = "Logo image";
            break;
        default:
            return;
        }

        // The stored file is a copy made from the controller's custom-quality image and the edited
        // thumbnail's filename, so the browser's source file is not replaced.
        NamedImage namedImage = ImageManager.saveImageCopy(new NamedImage(this._controller.getCustomQualityImage(), this._editThumbnail.getNamedImage().getFilename()));
        images.add(new NameValuePair(namedImage.getFilename(), label));
        setCaption(label);
        // The new entry is the last one, so later saves through saveCurrentImage update it.
        this._editIndex = images.size() - 1;

        IQApp.instance().getInspection().setDirty(true);
        updateLeftThumbnailsPanel(_leftThumbnailType, false); // clean to re-read all photos
        switch ( this._editType ) // assign the thumbnail just being added:
        {
            case CATEGORY:
                // Each section is rebuilt first so its slot list holds the new entry before the
                // slot is picked from it.
                updateLocationCategory();
                this._editThumbnail = this.categoryThumbs.get(this._editIndex);
                break;
            case APPENDIX:
                updateLocationAppendix(true); // true -> switch to the last appendix
                // The page shown is the last one, so the slot is the index modulo six; index 13 is
                // on page 2 (13 / 6) in slot 1.
                this._editThumbnail = this.appendixThumbs.get(this._editIndex % 6);
                break;
            case INFO:
                updateLocationInfo();
                this._editThumbnail = this.infoThumbs.get(this._editIndex);
                break;
            case LOGO:
                updateLocationLogo();
                this._editThumbnail = this.logoThumbs.get(this._editIndex);
                break;
        }
    }

    public void init()
    {
        // Runs for the current parent's category on every call, before any component work.
        ImageManager.checkImageCategory(getCategoryName());
        // Components exist once built, so only the first call builds them; later calls only reset
        // the editing state for a new parent.
        if ( getComponentCount() == 0 ) {
            panelLeft = new JPanel(new BorderLayout());

            this._viewScrollPane = new JFastScrollPane();
            // With text wrapping enabled, the preferred width follows the controller's width
            // rather than the widest child, while the height stays as laid out.
            this._viewPanel = new JPanel() {
                @Override
                public Dimension getPreferredSize() {
                    final Dimension realPrefSize = super.getPreferredSize();
                    if (EventManager.instance().isWrapTextEnabled() && _controller != null) {
                        return new Dimension(_controller.getWidth(), (int) realPrefSize.getHeight());
                    }
                    else {
                        return realPrefSize; // wrapping disabled
                    }
                }
            };
            this._viewScrollPane.setViewportView(this._viewPanel);

            this._panelThumbnail = new ThumbnailPanel(new ThumbnailPanel.ThumbnailSelectionListener() {
                public void thumbnailSelected(ThumbNail thumbnail) {
                    // Browser images are not report entries, so the index is -1 and
                    // saveCurrentImage will not write them back.
                    startEdit(-1, thumbnail, _leftThumbnailType);
                }
            });
            this._labelThumbnail = new JLabel("", SwingConstants.CENTER);

            JFastScrollPane thumbs = new JFastScrollPane(this._panelThumbnail);
            panelLeft.add(thumbs, BorderLayout.CENTER);
            JButton btnRefresh = new JButton("Refresh");
            JButton btnPhotos = new JButton("Photos");
            JButton btnImages = new JButton("Library");
            // Only Refresh asks ImageManager to reread the folder; switching between Photos and
            // Library does not.
            btnRefresh.addActionListener(e -> updateLeftThumbnailsPanel(_leftThumbnailType, true));
            btnPhotos.addActionListener(e -> updateLeftThumbnailsPanel(ImageType.PHOTO, false));
            btnImages.addActionListener(e -> updateLeftThumbnailsPanel(ImageType.IMAGE, false));
            JPanel panelBtn = new JPanel(); {
                panelBtn.add(btnPhotos);
                panelBtn.add(btnImages);
                panelBtn.add(btnRefresh);
            }
            JPanel panelBtnLabel = new JPanel(new BorderLayout());
            panelBtnLabel.add(panelBtn, BorderLayout.NORTH);
            panelBtnLabel.add(this._labelThumbnail, BorderLayout.CENTER);
            panelLeft.add(panelBtnLabel, BorderLayout.NORTH);

            JPanel panelTabNav = new JPanel(new GridLayout(1/*rows*/, 3/*columns*/, 10/*hgap*/, 10/*vgap*/));
            JButton btnPrev = new JButton("<<");
            btnPrev.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    IQApp.instance().getCurrentInspectionPanel().nextCategoryImageEditor(false); // move to prev.
                }
            });
            panelTabNav.add(btnPrev);

            this._labelCategory = new JLabel(getCategoryName(), SwingConstants.CENTER);
            panelTabNav.add(this._labelCategory);

            JButton btnNext = new JButton(">>");
            btnNext.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    IQApp.instance().getCurrentInspectionPanel().nextCategoryImageEditor(true); // move to next
                }
            });
            panelTabNav.add(btnNext);

            JPanel panelExit = new JPanel();
            this._btnOpenInExplorer = new JButton("<html><center>Open IQ Photo Folder</center></html>");
            this._btnOpenInExplorer.setPreferredSize(new Dimension(80, 50));
            this._btnOpenInExplorer.setMargin(new Insets(1, 1, 1, 1));
            ScalingUtils.updateScale(_btnOpenInExplorer);
            this._btnOpenInExplorer.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Only the two source folders can be opened; for a report type the button
                        // does nothing.
                        switch ( _leftThumbnailType ) {
                            case PHOTO:
                                Desktop.getDesktop().open(new File(ImageManager.PhotoDir));
                                break;
                            case IMAGE:
                                Desktop.getDesktop().open(new File(ImageManager.ImageDir + "/" + getCategoryName()));
                                break;
                        }
                    }
                    catch (IOException ex)
                    {
                        log.error("Cannot open in Desktop: " + ex.getMessage());
                    }
                }
            });
            this._btnRemove = new JButton("<html><center>Remove Image from Page</center></html>");
            this._btnRemove.setPreferredSize(new Dimension(100, 50));
            ScalingUtils.updateScale(_btnRemove);
            this._btnRemove.setMargin(new Insets(1, 1, 1, 1));
            this._btnRemove.setEnabled(false);
            this._btnRemove.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    if ( _editThumbnail == null )
                        return;
                    // For report types, the first entry with the edited file's name is dropped
                    // from its list; the loop ends right after the removal, before the for-each
                    // iterator would see the change.
                    LinkedList<NameValuePair> images = getReportImages(_editType);
                    if ( images != null ) {
                        for ( NameValuePair p : images ) {
                            if ( p.getName().equals(_editThumbnail.getNamedImage().getFilename()) ) {
                                images.remove(p);
                                break;
                            }
                        }
                    }

                    boolean doDelete = true; // Photos and Library images are deleted only after confirmation
                    if ( _editType == ImageType.PHOTO || _editType == ImageType.IMAGE ) {
                        int choice = JOptionPane.showConfirmDialog(IQApp.instance(),
                                "Do you want to remove the '" + _editThumbnail.getNamedImage().getFilename() + "' file?",
                                "Do you want to remove the file?",
                                JOptionPane.YES_NO_OPTION);
                        doDelete = (choice == JOptionPane.YES_OPTION); // delete the file
                    }

                    // Report images reach here without a question; after the deletion the left
                    // browser is reloaded.
                    if ( doDelete ) {
                        new File(_editThumbnail.getNamedImage().getFilename()).delete();
                        updateLeftThumbnailsPanel(_leftThumbnailType, false);
                    }

                    // Rebuilds the section that showed the removed entry.
                    switch ( _editType ) {
                        case CATEGORY:
                            updateLocationCategory();
                            break;
                        case APPENDIX:
                            updateLocationAppendix(false);
                            break;
                        case INFO:
                            updateLocationInfo();
                            break;
                        case LOGO:
                            updateLocationLogo();
                            break;
                    }
                    // Cleared first so startEdit's save step skips it and does not write the
                    // removed entry back over whatever now sits at the old index.
                    _editThumbnail = null;
                    // Ending the edit resets the view to the report sections alone.
                    startEdit(-1, null, ImageType.PHOTO);
                }
            });
            JButton btnExit = new JButton("<html><center>Exit Back to Report</html></center>");
            btnExit.setPreferredSize(new Dimension(80, 50));
            btnExit.setMargin(new Insets(1, 1, 1, 1));
            ScalingUtils.updateScale(btnExit);
            btnExit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    _parent.showReportTab();
                }
            });
            panelExit.add(this._btnOpenInExplorer);
            panelExit.add(this._btnRemove);
            panelExit.add(btnExit);

            JPanel panelSouth = new JPanel(new BorderLayout());

            panelSouth.add(panelTabNav, BorderLayout.NORTH);
            panelSouth.add(panelExit, BorderLayout.CENTER);

            panelLeft.add(panelSouth, BorderLayout.SOUTH);
            // Only the scroll pane becomes part of this panel.
            add(this._viewScrollPane);

            // Runs before wrapFilter exists, which is why setCaption checks it for null.
            setCaption("");
            // The filter allows two caption lines, the first narrower per CAPTION_MAX_WIDTH.
            wrapFilter = new DocumentPdfWrapFilter(this._textCaption, 2, CAPTION_MAX_WIDTH);
            ((AbstractDocument) this._textCaption.getDocument()).setDocumentFilter(wrapFilter);

            // The report sections must exist before initViewPanel places _imageLayout.
            initReportLocation();
            initViewPanel();
        } else {
            // Later calls return to the photo widths with no edited index; the category section
            // depends on the parent's type.
            setEditType(ImageType.PHOTO);
            this._editIndex = -1;
            updateLocationCategory(); // re-create the Category section
        }
        updateButtonsEnable();
    }

    /**
     * Click handler for a report slot; it keeps the slot's list index and type so startEdit opens
     * that exact entry.
     */
    class LocationThumbnailListener implements ActionListener
    {

        ImageType _thumbnailType;
        ThumbNail _thumbnail;
        int _thumbnailIndex;

        public LocationThumbnailListener(int thumbnailIndex, ImageType thumbnailType, ThumbNail thumbnail)
        {
            this._thumbnailType = thumbnailType;
            this._thumbnail = thumbnail;
            this._thumbnailIndex = thumbnailIndex;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Slots without a NamedImage never open the editor.
            if ( this._thumbnail.getNamedImage() != null )
                startEdit(this._thumbnailIndex, this._thumbnail, this._thumbnailType);
        }
    }

    private ThumbNail createLocationThumbnail(int index, final ImageType thumbnailType)
    {
        // The list is reread and each file checked again for every slot built.
        Vector<NamedImage> images = getNamedVector(getReportImages(thumbnailType));
        ThumbNail thumbnail;
        // A position past the end gives a disabled empty slot, so a section shows its places even
        // when they are not all filled.
        if ( index < images.size() ) {
            thumbnail = new ThumbNail(images.get(index));
            thumbnail.getNamedImage().setImage(null); // to clean image in memory
            thumbnail.addActionListener(new LocationThumbnailListener(index, thumbnailType, thumbnail));
        } else {
            thumbnail = new ThumbNail(null);
            thumbnail.setEnabled(false);
        }
        thumbnail.setBackground(Color.WHITE);
        return thumbnail;
    }

    /***
     * Initializes "Editor" tab Category section
     */
    private void updateLocationCategory()
    {
        // Rebuilt for category parents only; for other parents the holder is emptied and stays
        // empty.
        SettingsStorage ss = SettingsStorage.instance();
        _panelHolderCategory.removeAll();

        //if the current parent is a category editor (not cover page editor or appendix editor), add category portion to edit photos
        if ( this._parent instanceof CategoryPanelBase ) {
            // GridLayout with three rows takes its column count from the number of components: two
            // images give 2 blanks, 2 slots, 2 blanks in a 3×2 grid, three give 3+3+3 in 3×3, and
            // four give 4+4+4 in 3×4, so the slots always fill the middle row.
            JPanel panelCategory = new JPanel(new GridLayout(3, 2, 1, 1));
            categoryThumbs = new ArrayList<ThumbNail>();
            panelCategory.setBackground(Color.WHITE);
            panelCategory.setPreferredSize(ss.scaledDimension(90, 80));
            panelCategory.setBorder(new TitledBorder(""));
            panelCategory.add(new JLabel());
            panelCategory.add(new JLabel());
            final int imagesNumber = getReportImages(ImageType.CATEGORY).size();
            if ( imagesNumber == 3 ) {
                panelCategory.add(new JLabel());
            } else if ( imagesNumber == 4 ) {
                panelCategory.add(new JLabel());
                panelCategory.add(new JLabel());
            }

            // The first two slots are always shown, empty and disabled when fewer images exist.
            ThumbNail firstThumbnail = createLocationThumbnail(0, ImageType.CATEGORY);
            firstThumbnail.updateIcon(ss.scaled(55), ss.scaled(40));
            categoryThumbs.add(firstThumbnail);
            panelCategory.add(firstThumbnail);
            ThumbNail secondThumbnail = createLocationThumbnail(1, ImageType.CATEGORY);
            secondThumbnail.updateIcon(ss.scaled(55), ss.scaled(40));
            categoryThumbs.add(secondThumbnail);
            panelCategory.add(secondThumbnail);

            if ( imagesNumber >= 3 ) {
                ThumbNail additionalThumbnail = createLocationThumbnail(2, ImageType.CATEGORY);
                additionalThumbnail.updateIcon(ss.scaled(55), ss.scaled(40));
                categoryThumbs.add(additionalThumbnail);
                panelCategory.add(additionalThumbnail);
            }
            if ( imagesNumber == 4 ) {
                ThumbNail additionalThumbnail = createLocationThumbnail(3, ImageType.CATEGORY);
                additionalThumbnail.updateIcon(ss.scaled(55), ss.scaled(40));
                categoryThumbs.add(additionalThumbnail);
                panelCategory.add(additionalThumbnail);
            }
            panelCategory.add(new JLabel());
            panelCategory.add(new JLabel());

            if ( imagesNumber == 3 ) {
                panelCategory.add(new JLabel());
            } else if ( imagesNumber == 4 ) {
                panelCategory.add(new JLabel());
                panelCategory.add(new JLabel());
            }

            this._labelLayoutCategory = new JLabel(getCategoryName());
            this._labelLayoutCategory.setPreferredSize(ss.scaledDimension(80, 20));
            this._panelHolderCategory.add(this._labelLayoutCategory, BorderLayout.NORTH);
            this._panelHolderCategory.add(panelCategory, BorderLayout.CENTER);

            // A new button is made on each rebuild; updateButtonsEnable sets its enabled state.
            _btnAddCategory = new JButton("Add to Category");
            this._panelHolderCategory.add(_btnAddCategory, BorderLayout.SOUTH);
            _btnAddCategory.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    addImageToReport(ImageType.CATEGORY);
                }
            });
        }

        updateUI();
    }

    /***
     * Updates the "Appendix" section of the Editor tab.
     */
    private void updateLocationAppendix(boolean showLastAppendix)
    {
        // Shows one page of six appendix slots, chosen from the combo or, with showLastAppendix,
        // the page holding the last entry.
        SettingsStorage ss = SettingsStorage.instance();
        JPanel panelAppendix = new JPanel(new GridLayout(3, 2, 1, 1));
        this.appendixThumbs = new ArrayList<ThumbNail>();
        panelAppendix.setBackground(Color.WHITE);
        panelAppendix.setPreferredSize(ss.scaledDimension(90, 80));
        panelAppendix.setBorder(new TitledBorder(""));

        int size = getNamedVector(getReportImages(ImageType.APPENDIX)).size();
        int selected = this._comboAppendix != null ? this._comboAppendix.getSelectedIndex() : 0;
        if ( showLastAppendix ) {
            // Last page: 13 entries give (13 - 1) / 6 = 2, the third page, and no entries give
            // page 0.
            selected = size > 0 ? (size-1) / 6 : 0;
        }
        // Falls back to page 0 for an out-of-range choice or a page starting at or past the end;
        // with 12 entries, page 2 would start at 12 and is reset.
        if ( selected < 0 || selected >= InspectionConstants.MAX_APPENDIX_NUMBER || selected * 6 >= size )
            selected = 0;

        Vector<String> items = new Vector<String>();
        // One item per started page, at least one, and never more than MAX_APPENDIX_NUMBER: 13
        // entries stop at i = 3 since 18 ≥ 13, giving three items.
        for ( int i = 1; i <= InspectionConstants.MAX_APPENDIX_NUMBER; i++ ) {
            items.add("Appendix #" + Integer.toString(i));
            if ( i * 6 >= size || size == 0 )
                break;
        }

        this._comboAppendix = new JComboBox<String>(items);
        // Selected before the listener is attached, so this call does not start another rebuild.
        this._comboAppendix.setSelectedIndex(selected);
        this._comboAppendix.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateLocationAppendix(false);
            }
        });
        // Page p covers list indexes 6p to 6p + 5; slots past the end come back disabled.
        for ( int i = selected * 6; i < (selected+1)*6; i++ ) {
            ThumbNail thumbnail = createLocationThumbnail(i, ImageType.APPENDIX);
            thumbnail.updateIcon(ss.scaled(55), ss.scaled(40));
            panelAppendix.add(thumbnail);
            this.appendixThumbs.add(thumbnail);
        }
        // The holder is cleared only now, after the new content is ready.
        this._panelHolderAppendix.removeAll();
        this._comboAppendix.setPreferredSize(ss.scaledDimension(80, 20));
        this._panelHolderAppendix.add(this._comboAppendix, BorderLayout.NORTH);
        this._panelHolderAppendix.add(panelAppendix, BorderLayout.CENTER);

        this._btnAddAppendix = new JButton("Add to Appendix");
        this._panelHolderAppendix.add(this._btnAddAppendix, BorderLayout.SOUTH);
        this._btnAddAppendix.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addImageToReport(ImageType.APPENDIX);
            }
        });

        updateUI();
    }

    private void updateLocationInfo()
    {
        // Cover page section: one slot for the first INFO entry, padded on all four sides by
        // fixed-size blank labels.
        SettingsStorage ss = SettingsStorage.instance();
        JPanel panelInfo = new JPanel(new BorderLayout());
        this.infoThumbs = new ArrayList<ThumbNail>();
        panelInfo.setBackground(Color.WHITE);
        panelInfo.setPreferredSize(ss.scaledDimension(90, 80));
        panelInfo.setBorder(new TitledBorder(""));
        ThumbNail thumbnail = createLocationThumbnail(0, ImageType.INFO);
        thumbnail.updateIcon(ss.scaled(55), ss.scaled(40));
        this.infoThumbs.add(thumbnail);

        JLabel labelPad = new JLabel();
        labelPad.setPreferredSize(ss.scaledDimension(10, 15));
        panelInfo.add(labelPad, BorderLayout.NORTH);
        labelPad = new JLabel();
        labelPad.setPreferredSize(ss.scaledDimension(10, 15));
        panelInfo.add(labelPad, BorderLayout.SOUTH);
        labelPad = new JLabel();
        labelPad.setPreferredSize(ss.scaledDimension(32, 10));
        panelInfo.add(labelPad, BorderLayout.EAST);
        labelPad = new JLabel();
        labelPad.setPreferredSize(ss.scaledDimension(32, 10));
        panelInfo.add(labelPad, BorderLayout.WEST);
        panelInfo.add(thumbnail, BorderLayout.CENTER);
        this._panelHolderInfo.removeAll();

        JLabel labelInfo = new JLabel("Cover Page");
        labelInfo.setPreferredSize(ss.scaledDimension(80, 20));
        this._panelHolderInfo.add(labelInfo, BorderLayout.NORTH);
        this._panelHolderInfo.add(panelInfo, BorderLayout.CENTER);

        this._btnAddInfo = new JButton("Add to Cover Page");
        this._panelHolderInfo.add(this._btnAddInfo, BorderLayout.SOUTH);
        this._btnAddInfo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addImageToReport(ImageType.INFO);
            }
        });
        updateUI();
    }

    private void updateLocationLogo()
    {
        SettingsStorage ss = SettingsStorage.instance();
        // Logo section: one slot pinned to the top-left of a grid bag, with three blank labels
        // added after it.
        JPanel panelInfo = new JPanel(new GridBagLayout());
        this.logoThumbs = new ArrayList<ThumbNail>();
        panelInfo.setBackground(Color.WHITE);
        panelInfo.setPreferredSize(ss.scaledDimension(110, 80));
        panelInfo.setBorder(new TitledBorder(""));

        ThumbNail thumbnail = createLocationThumbnail(0, ImageType.LOGO);
        thumbnail.updateIcon(ss.scaled(55), ss.scaled(40));
        panelInfo.add(thumbnail, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2),
                0, 0));
        this.logoThumbs.add(thumbnail);
        panelInfo.add(new JLabel());
        panelInfo.add(new JLabel());
        panelInfo.add(new JLabel());

        this._panelHolderLogo.removeAll();

        JLabel labelLogo = new JLabel("Logo");
        labelLogo.setPreferredSize(ss.scaledDimension(80, 20));
        this._panelHolderLogo.add(labelLogo, BorderLayout.NORTH);
        this._panelHolderLogo.add(panelInfo, BorderLayout.CENTER);

        this._btnAddLogo = new JButton("Add to Logo");
        this._panelHolderLogo.add(this._btnAddLogo, BorderLayout.SOUTH);
        this._btnAddLogo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                addImageToReport(ImageType.LOGO);
            }
        });
        updateUI();
    }

    private void initReportLocation()
    {
        // Each holder is added to _imageLayout before its section is built into it, in category,
        // appendix, cover page, logo order; the category holder stays empty unless the parent is a
        // category panel.
        _imageLayout = new JPanel();
        _panelHolderCategory = new JPanel(new BorderLayout());
        _imageLayout.add(_panelHolderCategory);
        updateLocationCategory();
        _panelHolderAppendix = new JPanel(new BorderLayout());
        _imageLayout.add(_panelHolderAppendix);
        updateLocationAppendix(false);
        _panelHolderInfo = new JPanel(new BorderLayout());
        _imageLayout.add(_panelHolderInfo);
        updateLocationInfo();
        _panelHolderLogo = new JPanel(new BorderLayout());
        _imageLayout.add(_panelHolderLogo);
        updateLocationLogo();
    }

    /**
     * Resets the view panel in the Editor tab to show the category, appendix,
     * cover page and logo sections.
     */
    private void initViewPanel()
    {
        // The view starts from just the report sections; _imageLayout is the same panel each time,
        // so the sections keep their state between edits.
        this._viewPanel.removeAll();
        this._viewPanel.setLayout(new BorderLayout());

        JPanel panelUp = new JPanel(new BorderLayout());
        JPanel panelUpCenter = new JPanel();
        panelUpCenter.add(this._imageLayout);

        panelUp.add(panelUpCenter, BorderLayout.WEST);
        this._viewPanel.add(panelUp, BorderLayout.NORTH);
        updateUI();
    }

    public void addToChecker(SpellChecker checker)
    {
        // Registers the caption field, plus the notes panel when it is the editable kind.
        checker.addComponent(this._textCaption);
        if (this._photoInspectionNotesPanel instanceof StandardNotesEditablePanel)
            ((StandardNotesEditablePanel)this._photoInspectionNotesPanel).addToChecker(checker);
    }

    public void removeFromChecker(SpellChecker checker)
    {
        checker.removeComponent(this._textCaption);
        if (this._photoInspectionNotesPanel instanceof StandardNotesEditablePanel)
            ((StandardNotesEditablePanel)this._photoInspectionNotesPanel).removeFromChecker(checker);
    }

    public boolean checkPage(SpellChecker checker)
    {
        // The caption is checked only when the notes check passes, since && stops at false.
        boolean photoCheckResult = true;
        if (this._photoInspectionNotesPanel instanceof StandardNotesEditablePanel)
            photoCheckResult = ((StandardNotesEditablePanel)this._photoInspectionNotesPanel).checkPage(checker);
        return photoCheckResult && checker.checkComponent(this._textCaption);
    }

    /**
     * Walks one section's slots and stops at the first failed check; it changes the edited image
     * as it goes, which checkAll restores.
     */
    private boolean  checkThumbs(SpellChecker checker, Collection<ThumbNail> thumbs, ImageType thumbsType)
    {
        // The appendix slots show one page of six, so their list indexes start at the page's first.
        int index = thumbsType == ImageType.APPENDIX ? this._comboAppendix.getSelectedIndex() * 6 : 0;
        // A section that was never built leaves its list null, which counts as passing.
        if (thumbs != null) {
            Iterator<ThumbNail> iter = thumbs.iterator();
            while (iter.hasNext()) {
                ThumbNail thumbnail = iter.next();
                if ( thumbnail.getNamedImage() != null ) {
                    // Opening each filled slot puts its caption in the caption field for the
                    // checker. Opening the next one saves corrections to the previous one through
                    // saveCurrentImage. index counts empty slots too, so it matches the slot's list
                    // index.
                    startEdit(index, thumbnail, thumbsType);
                    if (!checker.checkComponent(this._textCaption)) return false;
                }
                index++;
            }
        }
        return true;
    }

    /**
     * Perform spell check and correct on all images, includes photos from the Cover Page.
     */
    public boolean checkAll(SpellChecker checker)
    {
        // The edit open before the check is remembered and reopened at the end, since checkThumbs
        // opens each slot in turn.
        final ThumbNail wasEdit = this._editThumbnail;
        final ImageType wasEditType = this._editType;
        final int wasEditIndex = this._editIndex;

        if (this._photoInspectionNotesPanel instanceof StandardNotesEditablePanel && !((StandardNotesEditablePanel)this._photoInspectionNotesPanel).checkPage(checker))
            return false;

        // Category parents check their category slots; cover page parents, of either panel kind,
        // check the cover page, logo and the appendix slots on the page selected in the combo.
        if ( this._parent  instanceof CategoryPanelBase && !checkThumbs(checker, this.categoryThumbs, ImageType.CATEGORY) )
            return false;

        if (this._parent instanceof GeneralInformationPanel || this._parent instanceof GeneralInformationEditablePanel) {
            if (!checkThumbs(checker, this.infoThumbs, ImageType.INFO))
                return false;
            if (!checkThumbs(checker, this.logoThumbs, ImageType.LOGO))
                return false;
            if (!checkThumbs(checker, this.appendixThumbs, ImageType.APPENDIX))
                return false;
        }

        // Reopening also runs saveCurrentImage, so corrections to the last checked slot are
        // written before the earlier edit returns.
        startEdit(wasEditIndex, wasEdit, wasEditType);

        return true;
    }

    /**
     * Saves the current image that is being edited. This will be the image
     * displayed on the reports.
     */
    public void saveCurrentImage(boolean doUpdateUI)
    {
        // Only report types are written, and only when _editIndex lies inside the list; browser
        // images at -1 are skipped.
        SettingsStorage ss = SettingsStorage.instance();
        if ( this._editThumbnail != null ) {
            switch ( this._editType ) {
                case PHOTO:
                case IMAGE:
                    break;
                default: {
                    LinkedList<NameValuePair> images = getReportImages(this._editType);
                    if ( this._editIndex >= 0 && this._editIndex < images.size() ) {
                        // The caption as it stands in the field, spell corrections included.
                        String label = this._textCaption.getText();
                        //Save a copy of the image under a new name, so entries for other pages which reference the original file still reference the original image (unedited).
                        NamedImage namedImage = new NamedImage(this._controller.getCustomQualityImage(), this._editThumbnail.getNamedImage().getFilename());
                        namedImage = ImageManager.saveImageCopy(namedImage);
                        //update report entry to reference the copy instead of the original
                        images.set(this._editIndex, new NameValuePair(namedImage.getFilename(), label));
                        //update image in thumb nail preview
                        _editThumbnail.getNamedImage().setFilename(namedImage.getFilename());
                        _editThumbnail.getNamedImage().setImage(namedImage.getImage());
                        // for Spell Checker: update the in-memory image caption:
                        _editThumbnail.getNamedImage().setCaption(label);
                        IQApp.instance().getInspection().setDirty(true);
                        // The old icon is cleared before updateIcon builds one at the slot size
                        // from the new image.
                        _editThumbnail.setIcon(null);
                        _editThumbnail.updateIcon(ss.scaled(55), ss.scaled(40));
                        // Inside this class it is always called with false, since each caller lays
                        // out the panel again later.
                        if ( doUpdateUI )
                            updateUI();
                    }
                    break;
                }
            }
        }
    }

    /***
     * This class handles when a note within the Photo Caption Notes Panel is selected/unselected
     */
    private class PhotoInspectionNotesPanelListener implements PropertyChangeListener {
        /**
         * The notes panel reports a toggle as a property change whose name is the note text and
         * whose new value is the Boolean selection; the value must not be null, as it is unboxed.
         */
        public void propertyChange(PropertyChangeEvent pEvent) {
            Boolean selected = (Boolean)pEvent.getNewValue();
            String noteEventText = pEvent.getPropertyName();

            String note = _textCaption.getText();
            // Selecting merges the note into the caption through
            // InspectionItemNoteEditorPanel.mergeNotes.
            if (selected) {
                _textCaption.setText(
                        InspectionItemNoteEditorPanel.mergeNotes(note, noteEventText));
            } else {
                // Unselecting cuts out the last occurrence of the note text, so "Loose tile. Gap"
                // minus "Gap" gives "Loose tile. ", and leaves the caption alone when it is not
                // found; text set here passes through the wrap filter with its current reserve,
                // unlike setCaption.
                int index = note.lastIndexOf(noteEventText);
                if (index > -1)
                    _textCaption.setText(note.substring(0, index) + note.substring(index + noteEventText.length(), note.length()));
            }
        }
    }
}
