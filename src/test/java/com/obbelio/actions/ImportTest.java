/*
 * Builds a fake earlier installation in a temp folder and runs File › Import on it through the
 * real chooser and options dialog. The first test seeds it with contacts, a template, a reports
 * index holding one good and one broken entry, stored files, a photo and a library image, and also
 * places clashing data here first. It then checks the summary message and what was merged or
 * copied. The second test points at an empty folder and expects every option to be disabled and
 * unchecked, with a "Nothing were imported" message. The helpers write XML in the layout the
 * contacts loader reads and collect check box labels by state.
 */
package com.obbelio.actions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.data.FileManager;
import com.obbelio.data.TemplatesStorage;
import com.obbelio.data.XmlServices;
import com.obbelio.ui.ItemTableData;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

class ImportTest {

    private static final String CONTACTS_HEADER =
            "<header><item>First name</item><item>Last name</item><item>Email</item><item>Phone</item></header>";
    private static final String ANN = "<row><item>Ann</item><item>Old</item><item>ann@example.com</item><item>555-0101</item></row>";
    private static final String BOB = "<row><item>Bob</item><item>Older</item><item>bob@example.com</item><item>555-0102</item></row>";

    @Test
    void importMergesContactsAndTemplatesAndCopiesStoredReportsPhotosAndLibrary() throws Exception {
        TestApp.start();
        // Named like an application bundle; installation maps it to the resources folder that the
        // import reads.
        Path app = Files.createTempDirectory("previous").resolve("IQ6000.app");
        Path old = installation(app);
        Files.createDirectories(old.resolve("user"));
        Files.createDirectories(old.resolve("stored"));
        Files.createDirectories(old.resolve("photos"));
        Files.createDirectories(old.resolve("library"));
        Files.writeString(old.resolve("user/contacts.xml"), contacts(ANN + BOB));
        Files.writeString(old.resolve("user/inspection-template.xml"),
                Files.readString(FileManager.templatesXml()).replace("<name>Standard home inspection</name>", "<name>Old template</name>"));
        Files.writeString(old.resolve("stored/report1.pdf"), "pdf");
        Files.writeString(old.resolve("stored/report1.qhi"), "qhi");
        // Columns 6 and 7 hold the stored PDF and QHI paths. The second entry names a PDF that
        // does not exist and an empty QHI, and it is the one report counted as skipped.
        Files.writeString(old.resolve("reports.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><contacts>"
                + "<header><item>Client</item><item>Email</item><item>Street</item><item>City/State/Zip</item><item>Date</item>"
                + "<item>File #</item><item>Stored PDF</item><item>Stored QHI</item></header>"
                + report("Carl", old.resolve("stored/report1.pdf").toString(), old.resolve("stored/report1.qhi").toString())
                + report("Dora", old.resolve("stored/missing.pdf").toString(), "")
                + "</contacts>");
        // The bundled logo supplies a real image file to copy into the old photos and library
        // folders.
        Files.copy(FileManager.photosDir().resolve("logo.jpg"), old.resolve("photos/old-photo.jpg"));
        Files.copy(FileManager.photosDir().resolve("logo.jpg"), old.resolve("library/old-library.jpg"));
        // Ann is already a contact here, and a stored file of the same name is already taken.
        Files.writeString(FileManager.contactsXml(), contacts(ANN));
        Files.createDirectories(FileManager.storedDir());
        // Taking "Imported report1.pdf" forces the copied PDF to "Imported (1) report1.pdf", while
        // the QHI has no clash and keeps "Imported report1.qhi".
        Files.writeString(FileManager.storedDir().resolve("Imported report1.pdf"), "earlier");

        chooseInFileImport(app.toFile());
        Window dialog = TestApp.dialogWith("Cancel");
        // All five import options start enabled and checked when every kind of data is present.
        assertEquals(5, checkBoxes(dialog, true).size());
        TestApp.press("OK");

        // Each count follows from the seeded data, and the one report is skipped because its PDF
        // file is missing.
        assertEquals("Imported 1 new contact, skipped 1 existed contact\n"
                + "Imported 1 templates\n"
                + "Imported 1 report, 1 report(s) skipped because of error\n"
                + "New photos have been imported\n"
                + "New images from Library have been imported", TestApp.closeMessage());

        ItemTableData contacts = XmlServices.loadContactsData(FileManager.contactsXml());
        // Row 0 is the contact that was already present and row 1 is the one added.
        assertEquals(2, contacts.rows.length);
        assertEquals("Bob", contacts.rows[1][0]);
        assertTrue(TemplatesStorage.instance().templates().containsKey("Old template (imported)"));
        assertTrue(Files.readString(FileManager.templatesXml()).contains("<name>Old template (imported)</name>"));
        ItemTableData reports = XmlServices.loadContactsData(FileManager.reportsXml());
        assertEquals(1, reports.rows.length);
        Path pdf = FileManager.storedDir().resolve("Imported (1) report1.pdf");
        Path qhi = FileManager.storedDir().resolve("Imported report1.qhi");
        assertArrayEquals(new Object[] {pdf.toString(), qhi.toString()}, new Object[] {reports.rows[0][6], reports.rows[0][7]});
        assertEquals("pdf", Files.readString(pdf));
        // The earlier file with the clashing name is left untouched.
        assertEquals("earlier", Files.readString(FileManager.storedDir().resolve("Imported report1.pdf")));
        assertTrue(Files.exists(FileManager.photosDir().resolve("old-photo.jpg")));
        assertTrue(Files.exists(FileManager.libraryDir().resolve("old-library.jpg")));
    }

    @Test
    void aFolderWithoutAnInstallationOffersNothingAndImportsNothing() throws Exception {
        TestApp.start();
        Path app = Files.createTempDirectory("empty");
        chooseInFileImport(app.toFile());
        Window dialog = TestApp.dialogWith("Cancel");
        // With no installation found, no box is both enabled and checked, and all five are
        // disabled and unchecked.
        assertEquals(List.of(), checkBoxes(dialog, true));
        assertEquals(5, checkBoxes(dialog, false).size());
        TestApp.press("OK");
        assertEquals("Nothing were imported", TestApp.closeMessage());
    }

    /** File › Import: the chooser opens, the user picks the folder and presses "Open & import". */
    private static void chooseInFileImport(File folder) throws Exception {
        TestApp.onEdtLater(() -> ActionManager.instance().getAction(ActionManager.IMPORT_ACTION).actionPerformed(null));
        Window chooser = TestApp.dialogWith("Open & import");
        TestApp.onEdt(() -> {
            JFileChooser fileChooser = TestApp.find(chooser, JFileChooser.class, c -> true);
            fileChooser.setSelectedFile(folder);
            fileChooser.approveSelection();
            return null;
        });
    }

    /** Where ImportAction looks for the resources folder inside the chosen installation. */
    private static Path installation(Path chosen) {
        // On Windows the resources folder sits directly in the chosen folder; elsewhere it lies
        // under Contents/Resources/Java of the chosen bundle.
        Path root = FileManager.isWindows() ? chosen : chosen.resolve("Contents").resolve("Resources").resolve("Java");
        return root.resolve("resources");
    }

    private static String contacts(String rows) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><contacts>" + CONTACTS_HEADER + rows + "</contacts>";
    }

    private static String report(String client, String pdf, String qhi) {
        return "<row><item>" + client + "</item><item>e</item><item>s</item><item>c</item><item>d</item><item>f</item>"
                + "<item>" + pdf + "</item><item>" + qhi + "</item></row>";
    }

    /**
     * Returns the labels of boxes whose enabled and selected flags both equal the argument, so a
     * box that is enabled but unchecked shows up in neither call. The predicate only collects
     * labels and answers false.
     */
    private static List<String> checkBoxes(Window dialog, boolean enabled) throws Exception {
        return TestApp.onEdt(() -> {
            List<String> texts = new ArrayList<>();
            TestApp.find(dialog, JCheckBox.class, c -> {
                if (c.isEnabled() == enabled && c.isSelected() == enabled) {
                    texts.add(c.getText());
                }
                return false;
            });
            return texts;
        });
    }
}
