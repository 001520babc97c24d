/*
 * Drives the image editor of a running app through its Swing components and checks the pixels,
 * undo history, stored captions and navigation that result. A one-time setup writes two generated
 * photos, green over blue, and opens a new inspection from the first menu; each test then calls
 * openPhoto, which clicks a thumbnail on a category's Photos/Library tab and waits for a new
 * ImageEditorController. Helpers find tool buttons by their label, replay drags as dispatched
 * mouse events, and measure images by changed-pixel counts, red share along a row, mean brightness
 * and top/bottom colour distance. Interactions run through TestApp.onEdt and are followed by an
 * empty onEdt call, so work queued on the event thread has finished before results are read. All
 * tests share one app and one inspection, so photos, captions and appendix entries added by one
 * test can be seen by the next.
 */
package com.obbelio.ui.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.data.Category;
import com.obbelio.data.FileManager;
import com.obbelio.data.FopUtils;
import com.obbelio.data.ImageManager;
import com.obbelio.data.Inspection;
import com.obbelio.data.NameValuePair;
import com.obbelio.ui.CategoryPanel;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.InspectionPanel;
import com.obbelio.ui.hyperlinklibrary.HyperTextPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ImageEditorTest {
    /**
     * The generated photos are GREEN above y=250 and BLUE below it; near() compares against these
     * two colours, with a tolerance, to find where that edge ends up after magnify and rotate.
     */
    private static final Color GREEN = new Color(0, 160, 0);
    private static final Color BLUE = new Color(0, 0, 200);
    /**
     * Started once in the setup and shared by every test.
     */
    private static IQApp app;

    @BeforeAll
    static void newInspectionWithPhotos() throws Exception {
        app = TestApp.start();
        photo("house.jpg");
        photo("yard.jpg");
        TestApp.onEdt(() -> {
            // Scans the first menu for its "New ..." item; getItem returns null for entries that
            // are not menu items, such as separators, hence the null check.
            for (int i = 0; i < app.getJMenuBar().getMenu(0).getItemCount(); i++) {
                JMenuItem item = app.getJMenuBar().getMenu(0).getItem(i);
                if (item != null && "New ...".equals(item.getText())) {
                    item.doClick();
                }
            }
            return null;
        });
        // Tests must not run before the new inspection's panel exists, so the setup polls for it.
        TestApp.waitFor(() -> app.getInspectionPanel() != null);
    }

    @Test
    void drawingToolsMarkThePhotoAndUndoRestoresIt() throws Exception {
        ImageEditorController c = openPhoto("Roof", "house.jpg");
        int[] before = pixels(c);

        // get(0) is the first button under the "Arrow" label, which selects the tool.
        click(tool(c, "Arrow").get(0));
        drag(c, 60, 60, 150, 120);
        int[] arrow = pixels(c);
        assertTrue(changed(before, arrow) > 200, "the arrow is drawn");
        // (140, 113) lies on the dragged segment from (60, 60) to (150, 120): at x=140, y = 60 +
        // 80 × 60/90 ≈ 113.
        assertTrue(isRed(TestApp.onEdt(() -> c.getImage().getRGB(140, 113))), "in the chosen colour");
        click(tool(c, "Undo").get(0));
        // Zero changed pixels means the undo restores the image exactly, not just approximately.
        assertEquals(0, changed(before, pixels(c)), "undo restores the photo");

        click(tool(c, "Line").get(0));
        drag(c, 20, 200, 300, 200);
        click(tool(c, "Dashed Line").get(0));
        drag(c, 20, 220, 300, 220);
        // Both rows are sampled only from x=30 to 289, inside the dragged span 20–300, so the line
        // ends never fall within the sample.
        double solid = redShare(c, 200), dashed = redShare(c, 220);
        assertTrue(solid > 0.9, "a line is solid: " + solid);
        assertTrue(dashed > 0.3 && dashed < 0.7, "a dashed line has gaps: " + dashed);

        // The magnifier enlarges the area inside the oval around its centre: the green/blue edge
        // at y=125 moves down inside the oval, and stays put outside it.
        List<AbstractButton> magnify = tool(c, "Magnify");
        // The first Magnify button selects the tool, the drag sets the oval's bounding box
        // (100,60)–(200,160), and the second button, clicked five times, raises the enlargement.
        click(magnify.get(0));
        drag(c, 100, 60, 200, 160);
        for (int i = 0; i < 5; i++) {
            click(magnify.get(1));
        }
        BufferedImage view = TestApp.onEdt(() -> ImageManager.cloneImage(c.getImage()));
        // Row 129 lies just below the edge at y=125, so green there inside the oval shows the edge
        // was pushed down, while blue at x=20 shows it stayed put outside.
        assertTrue(near(view.getRGB(150, 129), GREEN), "inside the oval the photo is enlarged");
        assertTrue(near(view.getRGB(20, 129), BLUE), "outside it is not");

        click(magnify.get(0));
        // Four undo steps must bring back the pixels captured before the arrow; the arrow itself
        // was already undone above.
        for (int i = 0; i < 4; i++) {
            click(tool(c, "Undo").get(0));
        }
        assertEquals(0, changed(before, pixels(c)), "each step is undone");
    }

    @Test
    void brightnessContrastAndRotateChangeTheWholePhoto() throws Exception {
        ImageEditorController c = openPhoto("Roof", "house.jpg");
        // mean() averages R, G and B over all pixels, so five steps of the first Brightness button
        // must raise it by more than 20 levels.
        double bright = mean(c);
        for (int i = 0; i < 5; i++) {
            click(tool(c, "Brightness").get(0));
        }
        assertTrue(mean(c) > bright + 20, "brightness + lightens the photo");
        for (int i = 0; i < 10; i++) {
            click(tool(c, "Brightness").get(1));
        }
        assertTrue(mean(c) < bright, "brightness - darkens it");
        // The test only needs one undo here before measuring contrast and does not check what it
        // restores.
        click(tool(c, "Undo").get(0));

        // spread() is the colour distance between the green and blue halves; for pure GREEN and
        // BLUE it is 160 + 200 = 360.
        int spread = spread(c);
        for (int i = 0; i < 5; i++) {
            click(tool(c, "Contrast").get(1));
        }
        // Lowering contrast must cut that distance by at least 30 percent after five steps.
        assertTrue(spread(c) < spread * 0.7, "contrast - brings the colours together");
        click(tool(c, "Undo").get(0));

        // A quarter turn clockwise: the green top goes to the right, the blue bottom to the left.
        BufferedImage view = TestApp.onEdt(() -> ImageManager.cloneImage(c.getImage()));
        int w = view.getWidth(), h = view.getHeight();
        // Before turning, the top middle must be green and the bottom middle blue, so the checks
        // after the turn are meaningful.
        assertTrue(near(view.getRGB(w / 2, 10), GREEN) && near(view.getRGB(w / 2, h - 10), BLUE));
        click(tool(c, "Rotate").get(0));
        BufferedImage turned = TestApp.onEdt(() -> ImageManager.cloneImage(c.getImage()));
        assertTrue(near(turned.getRGB(10, h / 2), BLUE), "bottom turned to the left");
        assertTrue(near(turned.getRGB(w - 10, h / 2), GREEN), "top turned to the right");
    }

    @Test
    void rotateTurnsAQuarterClockwiseAndSwapsWidthAndHeight() {
        // A 300×200 image with one red pixel at its top left corner lets the mapping be read off
        // exactly.
        BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, Color.RED.getRGB());
        EditableImage editable = new EditableImage(img, 0, 0);
        editable.rotate(new ImageViewport(100, 100));
        assertEquals(200, editable.getWidth());
        assertEquals(300, editable.getHeight());
        // A clockwise quarter turn maps (x, y) to (h − 1 − y, x), so (0, 0) lands at (199, 0) in
        // the 200-wide result.
        assertTrue(isRed(editable.getImage().getRGB(199, 0)), "the top left corner goes to the top right");
    }

    @Test
    void zoomKeepsTheViewCentreAndAZoomOutBeyondTheFitIsOneUndoStep() throws Exception {
        // A 1000×1000 image placed with offsets 300, 300 in a 100×100 viewport.
        EditableImage editable = new EditableImage(new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB), 300, 300);
        editable.scale(new ImageViewport(100, 100), 2.0);
        // The view centre is 300 + 50 = 350 in image coordinates; doubling gives 700, and
        // subtracting half the view, 50, gives 650.
        assertEquals(650, editable.getX(), "the centre 350 goes to 700, shown at the middle of the view");
        assertEquals(650, editable.getY());

        ImageEditorController c = openPhoto("Roof", "house.jpg");
        int[] before = pixels(c);
        // The third Magnify button zooms out; going below the fitting size pads the photo, so some
        // pixels change.
        click(tool(c, "Magnify").get(2)); // zoom out below the fit, which pads the photo
        assertTrue(changed(before, pixels(c)) > 0);
        click(tool(c, "Undo").get(0));
        // Zero changed pixels after a single undo proves the zoom-out was recorded as one undo
        // step.
        assertEquals(0, changed(before, pixels(c)), "one undo restores the photo");
    }

    @Test
    void aFullAppendixKeepsSixtyPhotosAndCheckingItsLastPageKeepsTheFirst() throws Exception {
        openPhoto("Roof", "yard.jpg");
        InspectionPanel panel = app.getInspectionPanel();
        ImageEditorTab tab = panel.getImageEditorTab();
        LinkedList<NameValuePair> appendix = app.getInspection().getImagesAppendix();
        // Copies live under the test home so each appendix entry has its own file.
        Path dir = Files.createDirectories(TestApp.home().resolve("appendix"));
        try {
            TestApp.onEdt(() -> {
                appendix.clear();
                // 59 entries of house.jpg, so the first "Add to Appendix" fills the appendix to
                // 60.
                for (int i = 0; i < 59; i++) {
                    Path copy = Files.copy(FileManager.photosDir().resolve("house.jpg"), dir.resolve(i + ".jpg"), StandardCopyOption.REPLACE_EXISTING);
                    appendix.add(new NameValuePair(copy.toString(), "Roof: house"));
                }
                caption().setText("Roof: yard");
                return null;
            });
            press("Add to Appendix");
            // Adding beyond 60 must drop the oldest entry, leaving the size at 60 with the newest
            // last.
            press("Add to Appendix"); // the sixty-first: the oldest goes
            assertEquals(60, appendix.size());
            assertEquals("Roof: yard", appendix.getLast().getValue());
            // The newest entry is identified by file name, and only a thumbnail that is showing
            // counts, proving the editor moved to the appendix's last page.
            assertTrue(TestApp.onEdt(() -> TestApp.find(tab, ThumbNail.class, t -> t.isShowing() && t.getNamedImage() != null
                    && t.getNamedImage().getFilename().equals(appendix.getLast().getName())) != null), "the last page shows the new photo");

            // Check report opens each photo of the Information page's editor, the appendix page
            // shown (the last) among them, and stores each caption back where it came from.
            for (int i = 0; i < 5 && !"Information".equals(tab.getCategoryName()); i++) {
                press("<<");
            }
            // Captions are captured before checkAll so the comparison shows they are written back
            // unchanged to their own entries.
            List<String> captions = captions(appendix);
            assertTrue(TestApp.onEdt(() -> tab.checkAll(app.spellChecker())));
            assertEquals(captions, captions(appendix));
        } finally {
            // The appendix is emptied afterwards so the 60 entries do not carry into other tests.
            TestApp.onEdt(() -> {
                appendix.clear();
                return null;
            });
        }
    }

    @Test
    void photoThumbnailsAreMadeOnTheEventThread() throws Exception {
        openPhoto("Roof", "house.jpg");
        // addDirtyRegion can be called from any thread, so the record uses a thread-safe list.
        List<String> offEventThread = new CopyOnWriteArrayList<>();
        // The current manager is saved so it can be restored whatever the test outcome.
        RepaintManager manager = TestApp.onEdt(() -> RepaintManager.currentManager(app));
        TestApp.onEdt(() -> {
            // The replacement manager records the name of any thread other than the event thread
            // that marks a ThumbNail for repaint, then passes the call on unchanged.
            RepaintManager.setCurrentManager(new RepaintManager() {
                @Override
                public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                    if (c instanceof ThumbNail && !SwingUtilities.isEventDispatchThread()) {
                        offEventThread.add(Thread.currentThread().getName());
                    }
                    super.addDirtyRegion(c, x, y, w, h);
                }
            });
            return null;
        });
        try {
            // "Refresh" rebuilds the thumbnails; the test waits until both photos have a clickable
            // one.
            press("Refresh");
            TestApp.waitFor(() -> thumbnail("house.jpg") != null && thumbnail("yard.jpg") != null);
        } finally {
            TestApp.onEdt(() -> {
                RepaintManager.setCurrentManager(manager);
                return null;
            });
        }
        // An empty list means every ThumbNail repaint request came from the event thread.
        assertEquals(List.of(), offEventThread);
    }

    @Test
    void addingToCategoryAppendixCoverPageAndLogoStoresEditedCopies() throws Exception {
        ImageEditorController c = openPhoto("Roof", "yard.jpg");
        Inspection inspection = app.getInspection();
        // The categories array is offset by one from the tab indices, so the Roof tab index minus
        // one selects its Category.
        Category roof = (Category) inspection.getCategories()[app.getInspectionPanel().indexOfTab("Roof") - 1];
        HyperTextPane caption = caption();
        TestApp.onEdt(() -> {
            caption.setText("Cracked tile");
            return null;
        });
        // The appendix size is taken as a baseline because other tests may have left entries
        // there.
        int appendix = inspection.getImagesAppendix().size();

        press("Add to Category");
        assertEquals(List.of("Cracked tile"), captions(roof.getImagesCategory()));
        assertTrue(ImageManager.getImageFile(roof.getImagesCategory().getLast().getName()).exists());
        assertTrue(inspection.isDirty());

        press("Add to Appendix");
        assertEquals(appendix + 1, inspection.getImagesAppendix().size());
        // An appendix caption is stored with the category name in front of the typed caption.
        assertEquals("Roof: Cracked tile", inspection.getImagesAppendix().getLast().getValue());
        assertEquals("Roof: Cracked tile", TestApp.onEdt(caption::getText));
        // Opened from its slot, an appendix caption keeps its category head: typing there is
        // refused, after it accepted.
        TestApp.onEdt(() -> {
            // Opens the appendix entry from its thumbnail, then tries to overwrite the first two
            // characters, which fall inside the "Roof: " head, and finally appends "s" at the end.
            TestApp.find(app.getContentPane(), ThumbNail.class, t -> t.getNamedImage() != null
                    && "Roof: Cracked tile".equals(t.getNamedImage().getCaption())).doClick();
            caption.select(0, 2);
            caption.replaceSelection("X");
            caption.setCaretPosition(caption.getDocument().getLength());
            caption.replaceSelection("s");
            return null;
        });
        // Only the appended "s" took effect; the "X" over the head was refused.
        assertEquals("Roof: Cracked tiles", TestApp.onEdt(caption::getText));

        press("Add to Cover Page");
        // A second press must replace the cover photo, not add another one.
        press("Add to Cover Page");
        assertEquals(1, inspection.getGeneralInformation().getImagesInfo().size(), "the cover page holds one photo");
        press("Add to Logo");
        // The logo entry gets a fixed caption regardless of the caption typed.
        assertEquals(List.of("Logo image"), captions(inspection.getImagesLogo()));

        // A full category (four photos) offers the appendix instead.
        press("Add to Category");
        press("Add to Category");
        press("Add to Category");
        assertEquals(4, roof.getImagesCategory().size());
        JButton add = TestApp.find(app.getContentPane(), JButton.class, b -> "Add to Category".equals(b.getText()) && b.isShowing());
        // The fifth add opens a modal confirmation, which would block onEdt, so the click is
        // queued and "Yes" is pressed from the test thread.
        TestApp.onEdtLater(add::doClick);
        TestApp.press("Yes");
        // Answering "Yes" sends the photo to the appendix, the second appendix add since the
        // baseline, while the category stays at four.
        TestApp.waitFor(() -> inspection.getImagesAppendix().size() == appendix + 2);
        assertEquals(4, roof.getImagesCategory().size());
    }

    @Test
    void previousAndNextMoveTheEditorToTheNeighbouringCategories() throws Exception {
        openPhoto("Roof", "house.jpg");
        InspectionPanel panel = app.getInspectionPanel();
        ImageEditorTab tab = panel.getImageEditorTab();

        // ">>" must change both the selected tab and the category the editor works on.
        press(">>");
        assertEquals("Plumbing", TestApp.onEdt(() -> panel.getTitleAt(panel.getSelectedIndex())));
        assertEquals("Plumbing", tab.getCategoryName());
        assertTrue(TestApp.onEdt(() -> SwingUtilities.isDescendingFrom(tab, panel.getSelectedComponent())), "the editor moved into the Plumbing photos tab");

        // Two steps back from Plumbing pass Roof and land on Exterior.
        press("<<");
        press("<<");
        assertEquals("Exterior", tab.getCategoryName());
        // Scope is a custom page without photos, so it is passed over.
        press("<<");
        assertEquals("Information", TestApp.onEdt(() -> panel.getTitleAt(panel.getSelectedIndex())));
        assertEquals("Information", tab.getCategoryName());
        press("<<");
        // From Information a further "<<" reaches the first tab.
        assertEquals(0, (int) TestApp.onEdt(panel::getSelectedIndex));
    }

    @Test
    void captionKeepsItsTwoLineLimitAfterSetText() throws Exception {
        openPhoto("Roof", "house.jpg");
        // Opening a second photo makes setText install a fresh document on the caption, so the
        // limit must survive that replacement.
        openPhoto("Roof", "yard.jpg"); // setText installs a fresh document on the caption
        HyperTextPane caption = caption();
        String words = "the flashing at the chimney is loose and lets water into the attic below ";
        TestApp.onEdt(() -> {
            // Four explicit lines exceed the two-line limit.
            caption.setText("one\ntwo\nthree\nfour");
            return null;
        });
        assertTrue(TestApp.onEdt(caption::getText).split("\n").length <= 2, "a text of four lines is refused");

        TestApp.onEdt(() -> {
            // Two copies of the sentence are too wide for two lines, so the text must wrap and be
            // cut at the second line.
            caption.setText(words + words);
            return null;
        });
        String[] lines = TestApp.onEdt(caption::getText).split("\n");
        assertEquals(2, lines.length, "long text wraps onto a second line and stops there");
        for (int i = 0; i < lines.length; i++) {
            // Each line is measured with the report's caption width and checked against its own
            // per-line maximum.
            assertTrue(FopUtils.getCaptionWidth(lines[i]) <= ImageEditorTab.CAPTION_MAX_WIDTH[i], lines[i]);
        }
    }

    private static void photo(String name) throws Exception {
        // 680×500, green in the top half and blue in the bottom half.
        BufferedImage img = new BufferedImage(680, 500, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(GREEN);
        g.fillRect(0, 0, 680, 250);
        g.setColor(BLUE);
        g.fillRect(0, 250, 680, 250);
        g.dispose();
        // JPEG compression shifts the colours slightly, which is why near() allows a tolerance
        // rather than matching exactly.
        ImageIO.write(img, "jpg", FileManager.photosDir().resolve(name).toFile());
    }

    /** Selects the category and its Photos/Library tab, as a user does, and opens the photo. */
    private static ImageEditorController openPhoto(String category, String photo) throws Exception {
        InspectionPanel panel = app.getInspectionPanel();
        TestApp.onEdt(() -> {
            panel.setSelectedIndex(panel.indexOfTab(category));
            CategoryPanel categoryPanel = (CategoryPanel) panel.getSelectedComponent();
            JTabbedPane tabs = TestApp.find(categoryPanel, JTabbedPane.class, t -> t.indexOfTab("Photos/Library") >= 0);
            tabs.setSelectedIndex(tabs.indexOfTab("Photos/Library"));
            return null;
        });
        TestApp.waitFor(() -> thumbnail(photo) != null);
        // The controller open before the click is remembered so the wait below can tell when a
        // different one has replaced it.
        ImageEditorController old = TestApp.find(app.getContentPane(), ImageEditorController.class, x -> true);
        TestApp.onEdt(() -> {
            thumbnail(photo).doClick();
            return null;
        });
        TestApp.waitFor(() -> {
            ImageEditorController c = TestApp.find(app.getContentPane(), ImageEditorController.class, x -> true);
            return c != null && c != old;
        });
        ImageEditorController c = TestApp.find(app.getContentPane(), ImageEditorController.class, x -> true);
        // An empty call on the event thread lets work queued by the opening finish before the
        // controller is used.
        TestApp.onEdt(() -> null);
        return c;
    }

    private static ThumbNail thumbnail(String photo) {
        // Filenames are paths, hence endsWith; requiring action listeners skips thumbnails that
        // cannot be clicked.
        return TestApp.find(app.getContentPane(), ThumbNail.class, t -> t.isShowing() && t.getNamedImage() != null
                && t.getNamedImage().getFilename().endsWith(photo) && t.getActionListeners().length > 0);
    }

    private static HyperTextPane caption() {
        // The caption is told apart from other panes in the editor tab by its limit of 96.
        return TestApp.find(app.getInspectionPanel().getImageEditorTab(), HyperTextPane.class, p -> p.getLimit() == 96);
    }

    private static void press(String text) throws Exception {
        TestApp.onEdt(() -> {
            // Only a showing button counts, since several panels may hold buttons with the same
            // text.
            TestApp.find(app.getContentPane(), JButton.class, b -> text.equals(b.getText()) && b.isShowing()).doClick();
            return null;
        });
        TestApp.onEdt(() -> null);
    }

    /** The buttons under the controller's tool with this label, in the order they were added. */
    private static List<AbstractButton> tool(ImageEditorController c, String label) {
        // Buttons are gathered from the label's parent container, so they belong to that tool's
        // group.
        JLabel caption = TestApp.find(c, JLabel.class, l -> label.equals(l.getText()));
        List<AbstractButton> buttons = new ArrayList<>();
        collect(caption.getParent(), buttons);
        return buttons;
    }

    /**
     * Depth-first in component order; buttons themselves are not searched for nested buttons.
     */
    private static void collect(Container container, List<AbstractButton> buttons) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton) {
                buttons.add((AbstractButton) child);
            } else if (child instanceof Container) {
                collect((Container) child, buttons);
            }
        }
    }

    private static void click(AbstractButton button) throws Exception {
        TestApp.onEdt(() -> {
            button.doClick();
            return null;
        });
        TestApp.onEdt(() -> null); // the view is updated later on the event thread
    }

    /**
     * Sends one press, a single drag straight to the end point and a release, all with the same
     * timestamp, so tools see the whole stroke as one move.
     */
    private static void drag(ImageEditorController c, int x0, int y0, int x1, int y1) throws Exception {
        TestApp.onEdt(() -> {
            Component view = c.getView();
            long t = System.currentTimeMillis();
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x0, y0, 1, false, MouseEvent.BUTTON1));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, t, InputEvent.BUTTON1_DOWN_MASK, x1, y1, 0, false, MouseEvent.NOBUTTON));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, t, 0, x1, y1, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        TestApp.onEdt(() -> null);
    }

    private static int[] pixels(ImageEditorController c) throws Exception {
        return TestApp.onEdt(() -> {
            BufferedImage img = c.getImage();
            // The array is row-major with a scan width equal to the image width, so two calls on
            // equally sized images compare pixel by pixel.
            return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        });
    }

    /**
     * Both arrays must be the same length, that is, come from images of the same size.
     */
    private static int changed(int[] a, int[] b) {
        int count = 0;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                count++;
            }
        }
        return count;
    }

    private static double redShare(ImageEditorController c, int y) throws Exception {
        BufferedImage img = TestApp.onEdt(() -> ImageManager.cloneImage(c.getImage()));
        int red = 0;
        for (int x = 30; x < 290; x++) {
            if (isRed(img.getRGB(x, y))) {
                red++;
            }
        }
        // 260 samples, x from 30 to 289, so the result is the fraction of that row that is red.
        return red / 260.0;
    }

    private static double mean(ImageEditorController c) throws Exception {
        long sum = 0;
        int[] px = pixels(c);
        for (int p : px) {
            // A long sum avoids overflow, since each pixel adds up to 765.
            sum += ((p >> 16) & 0xff) + ((p >> 8) & 0xff) + (p & 0xff);
        }
        // Divides by three channels per pixel to give the average channel level, 0–255.
        return sum / (3.0 * px.length);
    }

    /** Colour distance between the middle of the top half and of the bottom half. */
    private static int spread(ImageEditorController c) throws Exception {
        BufferedImage img = TestApp.onEdt(() -> ImageManager.cloneImage(c.getImage()));
        // Samples the centre column at a quarter and three quarters of the height, well inside the
        // green and the blue halves.
        Color top = new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 4));
        Color bottom = new Color(img.getRGB(img.getWidth() / 2, img.getHeight() * 3 / 4));
        return Math.abs(top.getRed() - bottom.getRed()) + Math.abs(top.getGreen() - bottom.getGreen()) + Math.abs(top.getBlue() - bottom.getBlue());
    }

    private static boolean isRed(int rgb) {
        Color c = new Color(rgb);
        // Strongly red with little green or blue; JPEG colours and anti-aliased edges need these
        // loose bounds.
        return c.getRed() > 150 && c.getGreen() < 100 && c.getBlue() < 100;
    }

    private static boolean near(int rgb, Color expected) {
        Color c = new Color(rgb);
        // The sum of per-channel differences must stay below 90.
        return Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen()) + Math.abs(c.getBlue() - expected.getBlue()) < 90;
    }

    /**
     * Returns the captions in list order, for comparing appendix and category contents.
     */
    private static List<String> captions(LinkedList<NameValuePair> images) {
        List<String> result = new ArrayList<>();
        for (NameValuePair p : images) {
            result.add(p.getValue());
        }
        return result;
    }
}
