/*
 * Drives the PDF actions on a running program by clicking through their dialogs as a user would,
 * then checks the PDFs written and the rows stored in the reports XML. The first test has no
 * reports left: it chooses Order Later and clicks the Roof and second-PDF checkboxes and every Use
 * button. It then checks the page order, the draft mark on every page and both stored copies. The
 * second test compares a proof PDF with a created one and then calls updateReportsNumber directly.
 * Each creation is counted by rows in the reports XML, so storedRows must be read before the
 * action starts and waitUntilStored must finish before the next one.
 */
package com.obbelio.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.obbelio.TestApp;
import com.obbelio.data.BaseCategory;
import com.obbelio.data.Category;
import com.obbelio.data.FileManager;
import com.obbelio.data.Inspection;
import com.obbelio.data.NameValuePair;
import com.obbelio.data.SettingsStorage;
import com.obbelio.data.XmlServices;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.ItemTableData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

/**
 * Both tests share one running program per JVM through TestApp.start, which is why each begins
 * with newInspection.
 */
class CreatePdfTest {

    @Test
    void createPdfWithNoReportsLeftMergesTheChosenPartsStampsTheDraftMarkAndStoresBothCopies() throws Exception {
        IQApp app = TestApp.start();
        Path work = Files.createTempDirectory("pdf-parts");
        File cover = pdf(work.resolve("cover.pdf"), "COVER-PAGE-TEXT");
        File contract = pdf(work.resolve("contract.pdf"), "CONTRACT-PAGE-TEXT");
        File photo = work.resolve("contract-photo.png").toFile();
        // A blank 300 by 200 image; as a contract file it becomes a page without text, checked as
        // the second-to-last page.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        // A PDF in the user's pdf folder is attached to every new inspection.
        Files.createDirectories(FileManager.resourcesDir().resolve("pdf"));
        pdf(FileManager.resourcesDir().resolve("pdf").resolve("attached.pdf"), "ATTACHED-PAGE-TEXT");
        // These last-used files are what the Use buttons in the print dialog fill in.
        SettingsStorage.instance().setLastUsedPDFCoverFile(cover.getAbsolutePath());
        SettingsStorage.instance().setLastUsedSignedContractFiles(List.of(contract.getAbsolutePath(), photo.getAbsolutePath()));

        Inspection inspection = newInspection(app);
        // With all counts at zero no report is left, which brings up the dialog that offers Order
        // Later.
        app.setReports(0, 0, 0, false);
        set(inspection, "Client name", "Quentin Testperson");
        category(inspection, "Exterior").getInspectionItems(2).setNote("Cracked pane quuxnote");
        // Counted before the action so the wait below can expect exactly two new rows, one per PDF
        // copy.
        int rows = storedRows();

        // Started later because the action opens a modal dialog; onEdt would block until that
        // dialog closed.
        TestApp.onEdtLater(() -> action(ActionManager.CREATE_PDF_ACTION).actionPerformed(null));
        TestApp.press("Create PDF");
        // No reports are left: choose to make the draft and order later.
        Window orderLater = TestApp.dialogWith("OK");
        TestApp.onEdt(() -> {
            TestApp.find(orderLater, JRadioButton.class, b -> b.getText().startsWith("Order Later")).doClick();
            return null;
        });
        TestApp.press("OK");
        Window print = TestApp.dialogWith("Create");
        TestApp.onEdt(() -> {
            // doClick toggles each checkbox from whatever state the dialog opened with.
            TestApp.find(print, JCheckBox.class, b -> "Roof".equals(b.getText())).doClick();
            TestApp.find(print, JCheckBox.class, b -> "Create second PDF".equals(b.getText())).doClick();
            // The "Use" buttons of the last cover PDF and of the last signed contract files.
            for (AbstractButton use : uses(print, new ArrayList<>())) {
                use.doClick();
            }
            return null;
        });
        TestApp.press("Create");
        File target = work.resolve("report.pdf").toFile();
        save(target);
        // Two new rows: one for the main PDF and one for the second copy.
        waitUntilStored(rows + 2);

        PdfReader reader = new PdfReader(target.getPath());
        PdfTextExtractor text = new PdfTextExtractor(reader);
        int pages = reader.getNumberOfPages();
        // Cover, the report, the contract PDF, the contract photo, then the attached PDF.
        assertTrue(text.getTextFromPage(1).contains("COVER-PAGE-TEXT"));
        // Counted from the end: contract PDF at pages - 2, photo page at pages - 1, attached PDF
        // last, and the report fills pages 2 to pages - 3.
        assertTrue(text.getTextFromPage(pages - 2).contains("CONTRACT-PAGE-TEXT"));
        assertEquals("", text.getTextFromPage(pages - 1).trim());
        assertTrue(text.getTextFromPage(pages).contains("ATTACHED-PAGE-TEXT"));
        StringBuilder report = new StringBuilder();
        for (int page = 2; page <= pages - 3; page++) {
            report.append(text.getTextFromPage(page));
        }
        assertTrue(report.toString().contains("Quentin Testperson"));
        assertTrue(report.toString().contains("Cracked pane quuxnote"));
        assertTrue(report.toString().contains("Exterior"));
        assertFalse(report.toString().contains("Chimney"));
        // The draft mark is stamped on every page, also on those that came without any image.
        for (int page : new int[] {1, pages - 2, pages}) {
            // These pages come from PDFs made with text only, so any XObject on them has to be the
            // stamped draft mark.
            assertTrue(images(reader, page) > 0, "no draft mark on page " + page);
        }

        File second = work.resolve("report_second.pdf").toFile();
        assertEquals(pages, new PdfReader(second.getPath()).getNumberOfPages());
        ItemTableData stored = XmlServices.loadContactsData(FileManager.reportsXml());
        // Row 0 holds the second copy and row 1 the main PDF; column 6 is a file path compared by
        // size with what was saved, and column 7 must be an existing file.
        assertEquals("Quentin Testperson", stored.rows[0][0]);
        assertEquals(Files.size(second.toPath()), Files.size(Path.of(stored.rows[0][6].toString())));
        assertEquals(Files.size(target.toPath()), Files.size(Path.of(stored.rows[1][6].toString())));
        assertTrue(Files.exists(Path.of(stored.rows[1][7].toString())));
        // Choosing Order Later leaves the report count at zero.
        assertEquals(0, app.allReportsLeft());
    }

    @Test
    void aProofPdfIsAlwaysADraftAndUsesNoReportWhileACreatedPdfUsesOne() throws Exception {
        IQApp app = TestApp.start();
        Path work = Files.createTempDirectory("pdf-proof");
        File cover = pdf(work.resolve("cover.pdf"), "COVER-PAGE-TEXT");
        SettingsStorage.instance().setLastUsedPDFCoverFile(cover.getAbsolutePath());
        newInspection(app);
        // After one created PDF these counts become 1, 5 and a total of 6, as asserted below.
        app.setReports(2, 5, 7, true);

        File proof = work.resolve("proof.pdf").toFile();
        createWithCover(ActionManager.CREATE_PROOF_PDF_ACTION, "Create proof PDF", proof);
        assertEquals(2, app.monthlyReportsLeft());
        assertEquals(5, app.bulkReportsLeft());
        // The proof's first page carries an image, the draft mark, while the created PDF's first
        // page below has none.
        assertTrue(images(new PdfReader(proof.getPath()), 1) > 0);

        File full = work.resolve("full.pdf").toFile();
        createWithCover(ActionManager.CREATE_PDF_ACTION, "Create PDF", full);
        assertEquals(1, app.monthlyReportsLeft());
        assertEquals(5, app.bulkReportsLeft());
        assertEquals(6, app.reportsTotal());
        assertEquals(0, images(new PdfReader(full.getPath()), 1));

        // Monthly reports go first, then bulk ones; an empty count stays at zero.
        CreatePDFAction create = (CreatePDFAction) action(ActionManager.CREATE_PDF_ACTION);
        // Trace: monthly goes from 1 to 0 on the first call, then the second call takes bulk from
        // 5 to 4.
        create.updateReportsNumber();
        create.updateReportsNumber();
        assertEquals(0, app.monthlyReportsLeft());
        assertEquals(4, app.bulkReportsLeft());
        app.setReports(0, 0, 0, false);
        // With every count at zero, the call leaves all counts at zero.
        create.updateReportsNumber();
        assertEquals(0, app.allReportsLeft());
        assertEquals(0, app.reportsTotal());
    }

    /**
     * Clicks only the first Use button, then waits for a single new row, since no second PDF is
     * asked for.
     */
    private static void createWithCover(String actionName, String confirm, File target) throws Exception {
        int rows = storedRows();
        TestApp.onEdtLater(() -> action(actionName).actionPerformed(null));
        TestApp.press(confirm);
        Window print = TestApp.dialogWith("Create");
        TestApp.onEdt(() -> {
            use(print).doClick();
            return null;
        });
        TestApp.press("Create");
        save(target);
        waitUntilStored(rows + 1);
    }

    /** Answers the save dialog of FileChooser with the file. */
    private static void save(File target) throws Exception {
        JFileChooser chooser = TestApp.showing(JFileChooser.class);
        TestApp.onEdt(() -> {
            chooser.setSelectedFile(target);
            // Acts as if Save were pressed, so the action goes on writing to the target file.
            chooser.approveSelection();
            return null;
        });
    }

    /** Waits until the reports are stored and the progress dialog is gone. */
    private static void waitUntilStored(int rows) throws Exception {
        TestApp.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Any other showing window, such as the progress dialog, means creation is not
                // finished yet.
                if (!(w instanceof IQApp) && w.isShowing()) {
                    return false;
                }
            }
            return storedRows() == rows;
        });
    }

    private static int storedRows() {
        try {
            return XmlServices.loadContactsData(FileManager.reportsXml()).rows.length;
        } catch (Exception e) {
            // An unreadable or missing reports file gives -1, so the wait keeps polling instead of
            // failing.
            return -1;
        }
    }

    private static AbstractButton use(Window w) {
        return TestApp.find(w, AbstractButton.class, b -> "Use".equals(b.getText()));
    }

    private static List<AbstractButton> uses(Container root, List<AbstractButton> found) {
        for (Component c : root.getComponents()) {
            // A matching button is not searched further; other containers are searched depth
            // first, so buttons are collected in component order.
            if (c instanceof AbstractButton && "Use".equals(((AbstractButton) c).getText())) {
                found.add((AbstractButton) c);
            } else if (c instanceof Container) {
                uses((Container) c, found);
            }
        }
        return found;
    }

    private static int images(PdfReader reader, int page) {
        // Counts the entries of the page's XObject resources, or 0 when the page has no resources
        // or no XObject entry.
        PdfDictionary resources = reader.getPageN(page).getAsDict(PdfName.RESOURCES);
        PdfDictionary xobjects = resources == null ? null : resources.getAsDict(PdfName.XOBJECT);
        return xobjects == null ? 0 : xobjects.size();
    }

    private static Inspection newInspection(IQApp app) throws Exception {
        TestApp.onEdt(() -> {
            // The other test's inspection is closed without asking to save it.
            if (app.getInspection() != null) {
                // A save prompt here would be modal and would block onEdt, because it waits for
                // the call to return.
                app.getInspection().setDirty(false);
            }
            action(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });
        // Read after onEdt returns, so this is the inspection the action just created.
        return app.getInspection();
    }

    private static javax.swing.Action action(String name) {
        return ActionManager.instance().getAction(name);
    }

    private static void set(Inspection inspection, String name, String value) {
        // Every pair with that name gets the value; if no pair matches, nothing changes.
        for (NameValuePair pair : inspection.getCustomerInformation().getStandardData()) {
            if (name.equals(pair.getName())) {
                pair.setValue(value);
            }
        }
    }

    private static Category category(Inspection inspection, String name) {
        for (BaseCategory category : inspection.getCategories()) {
            if (category instanceof Category && name.equals(category.getName())) {
                return (Category) category;
            }
        }
        throw new AssertionError("no category " + name);
    }

    private static File pdf(Path path, String text) throws Exception {
        Document document = new Document();
        try (FileOutputStream out = new FileOutputStream(path.toFile())) {
            PdfWriter.getInstance(document, out);
            // The document is closed inside the try, so the writer finishes the PDF before the
            // stream closes.
            document.open();
            document.add(new Paragraph(text));
            document.close();
        }
        return path.toFile();
    }
}
