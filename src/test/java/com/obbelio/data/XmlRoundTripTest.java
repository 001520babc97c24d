/*
 * Checks that an inspection and its templates survive XML persistence unchanged. The first test
 * edits a new inspection through the app, saves it with the save action, reopens the file and
 * compares each edited value. It then saves the reopened copy again and compares the two files
 * once the random tab colours are removed. The second writes a template's inspection with
 * XmlServices, deletes the custom page's name from the file text and reads it back. The third
 * drives TemplatesStorage through add, replace, remove, create, save and reload against a file in
 * a fresh temporary directory.
 */
package com.obbelio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.actions.ActionManager;
import com.obbelio.actions.OpenInspectionAction;
import com.obbelio.actions.SaveInspectionAction;
import com.obbelio.ui.IQApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class XmlRoundTripTest {
    /**
     * One string combines a typed link whose address holds a query with an ampersand, a blank
     * line, angle brackets, a bare ampersand and a second link, so a single value tests link
     * conversion and XML escaping; the raw file check below looks for its first link.
     */
    private static final String ITEM_NOTE = "see (the guide)[http://x.org/a?b=1&c=2] now\nsecond line\n\n<fourth> & (two)[http://y.org] links";
    /**
     * These two go through the general-information notes and the custom page text rather than item
     * notes, so those writers get the same mix of links and blank lines.
     */
    private static final String INFO_NOTE = "Thank you\nsee (our site)[http://z.org] today\n\nbye";
    private static final String SCOPE_TEXT = "Scope text\nwith (a link)[http://s.org/x] here\n\nand more";

    @Test
    void aReportWithLinksAndMultiLineNotesIsUnchangedAfterSaveAndReopen() throws Exception {
        // onEdt takes a task that returns a value, which is why each block ends with return null.
        IQApp app = TestApp.start();
        TestApp.onEdt(() -> {
            ActionManager.instance().getAction(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });
        // The inspection is read after New, so the edits below go to the fresh model directly and
        // not through the panels.
        Inspection inspection = app.getInspection();
        InspectionItem siding = category(inspection, "Exterior").getInspectionItems(0);
        siding.setValue("safety");
        siding.setNote(ITEM_NOTE);
        category(inspection, "Exterior").getSystemNotes(0).setNote("Wood, Brick");
        inspection.getGeneralInformation().addNote("center", INFO_NOTE);
        inspection.getGeneralInformation().addNote("right", "top right\nline two");
        scope(inspection).setText(SCOPE_TEXT);
        scope(inspection).addNote("center", "Scope (page)[http://p.org]\nnotes");
        // A plain field value with angle brackets and an ampersand shows that escaping covers
        // values as well as notes.
        inspection.getCustomerInformation().getStandardData(0).setValue("Ann <Smith> & Co");

        // The directory name has a space in it, so the save and the reopen both handle a path that
        // contains a space.
        Path dir = Files.createTempDirectory("round trip");
        Path first = dir.resolve("first.qhi");
        Path second = dir.resolve("second.qhi");
        TestApp.onEdt(() -> {
            // The save action writes to the current file, which is set just before it, so the file
            // read back below is the one this save produced.
            app.setCurrentFile(first.toFile());
            ActionManager.instance().getAction(ActionManager.SAVE_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });
        // Opening is queued with onEdtLater and not awaited; the wait needs both conditions
        // together, meaning the app holds an inspection that is neither missing nor the original
        // one.
        TestApp.onEdtLater(() -> OpenInspectionAction.open(first.toFile()));
        TestApp.waitFor(() -> app.getInspection() != inspection && app.getInspection() != null);
        Inspection reopened = app.getInspection();

        InspectionItem item = category(reopened, "Exterior").getInspectionItems(0);
        // Each value is compared against its constant, so a lost line break, a doubled escape or
        // changed link text fails here.
        assertEquals(ITEM_NOTE, item.getNote());
        assertEquals("safety", item.getValue());
        assertEquals("Wood, Brick", category(reopened, "Exterior").getSystemNotes(0).getNote());
        assertEquals(INFO_NOTE, reopened.getGeneralInformation().getNote("center"));
        assertEquals("top right\nline two", reopened.getGeneralInformation().getNote("right"));
        assertEquals(SCOPE_TEXT, scope(reopened).getText());
        assertEquals("Scope (page)[http://p.org]\nnotes", scope(reopened).getNote("center"));
        assertEquals("Ann <Smith> & Co", reopened.getCustomerInformation().getStandardData(0).getValue());
        // names lists kind and name in order, for example "Category:Exterior", so a page that is
        // lost, added or moved by the reader fails this check.
        assertEquals(names(inspection), names(reopened));
        // The link is stored as an XSL-FO link, not as the typed text.
        assertTrue(Files.readString(first).contains("<fo:basic-link color=\"blue\" external-destination=\"http://x.org/a?b=1&amp;c=2\">the guide</fo:basic-link>"));

        // Saving the reopened report again writes the same file, apart from the tab colours that
        // are picked at random on every save.
        TestApp.onEdt(() -> {
            // The second save calls saveInspection with the path directly rather than going
            // through the action and the current file.
            SaveInspectionAction.saveInspection(reopened, second.toString());
            return null;
        });
        // Both files must be identical apart from the stripped colour elements.
        assertEquals(withoutTabColours(first), withoutTabColours(second));
    }

    /**
     * Writes a full template inspection, removes the custom page's name from the file text, and
     * reads the file back into a new Inspection.
     */
    @Test
    void aReportWhoseCustomPageHasNoNameIsReadWholeAndThePageGetsNoHeaderTab() throws Exception {
        TestApp.start();
        // The built-in template gives a complete inspection without running the New action.
        Inspection base = TemplatesStorage.instance().templates().get("Standard home inspection").getInspection();
        Path file = Files.createTempDirectory("nameless page").resolve("report.qhi");
        // A writer made without a document supplies an empty one, writeXML fills it from base, and
        // serializeDocument writes it to the file.
        XmlServices writer = new XmlServices();
        Document document = writer.getDocument();
        writer.writeXML(document, base);
        XmlUtils.serializeDocument(document, file.toString());
        // If the written text does not contain exactly this sequence, the replace changes nothing
        // and the assertNull below fails.
        Files.writeString(file, Files.readString(file).replace("<custom-category><name>Scope</name>", "<custom-category>"));

        Document saved = XmlUtils.loadDocument(file.toFile());
        Inspection read = new Inspection();
        new XmlServices(saved).readXML(saved.getDocumentElement(), read, true);
        // Only the sizes are compared, because the nameless page appears as "CustomCategory:null"
        // in read but with its name in base.
        assertEquals(names(base).size(), names(read).size());
        assertNull(scope(read).getName());
        List<String> tabs = new ArrayList<>();
        // Tab names are collected across every header row, so a tab counts wherever it ends up.
        for (HeaderBookmarksRow row : read.getHeaderBookmarksRows()) {
            for (HeaderBookmark tab : row.getBookmarks()) {
                tabs.add(tab.getName());
            }
        }
        assertTrue(tabs.contains("Exterior"));
        assertFalse(tabs.contains("Scope"));
    }

    /**
     * Deletes every element holding a hash and six hex digits, for example
     * "<background-color-selected>#1A2B3C</background-color-selected>"; any other difference
     * between the files remains.
     */
    private static String withoutTabColours(Path file) throws Exception {
        return Files.readString(file).replaceAll("<background-color-selected>#\\p{XDigit}{6}</background-color-selected>", "");
    }

    /**
     * Exercises TemplatesStorage on a file of its own and checks order and content after each
     * reload from disk.
     */
    @Test
    void templatesAreAddedReplacedRemovedSavedAndReloadedInOrder() throws Exception {
        TestApp.start();
        Inspection base = TemplatesStorage.instance().templates().get("Standard home inspection").getInspection();
        Path file = Files.createTempDirectory("templates").resolve("templates.xml");
        // The file does not exist yet in the new directory, so the storage starts empty, as
        // asserted.
        TemplatesStorage storage = new TemplatesStorage(file);
        assertTrue(storage.templates().isEmpty());

        InspectionTemplate a = new InspectionTemplate("A", base);
        category(a.getInspection(), "Exterior").getInspectionItems(0).setName("Siding, see (the guide)[http://x.org/a]");
        a.getInspection().getCustomerInformation().getStandardData(0).setValue("Ann");
        // The added choice is checked below with last, which also shows it was appended at the end
        // of the list.
        a.getInspection().getGeneralInformation().getStandardData(3).addChoiceItem("Cabin");
        storage.addInspectionTemplate(a);
        storage.addInspectionTemplate(new InspectionTemplate("B", base));
        storage.saveInspectionTemplates();

        TemplatesStorage reloaded = new TemplatesStorage(file);
        // The key order A, B after reload shows that insertion order survives both saving and
        // loading.
        assertEquals(List.of("A", "B"), new ArrayList<>(reloaded.templates().keySet()));
        Inspection loadedA = reloaded.templates().get("A").getInspection();
        assertEquals("Siding, see (the guide)[http://x.org/a]", category(loadedA, "Exterior").getInspectionItems(0).getName());
        assertEquals("Cabin", last(loadedA.getGeneralInformation().getStandardData(3).getChoiceItems()));
        // A template keeps the structure only, not the values of a report.
        assertEquals("", loadedA.getCustomerInformation().getStandardData(0).getValue());
        assertEquals(names(base), names(loadedA));

        InspectionTemplate replacement = new InspectionTemplate("A", base);
        category(replacement.getInspection(), "Exterior").getInspectionItems(0).setName("Cladding");
        storage.setInspectionTemplate(replacement);
        storage.removeInspectionTemplate("B");
        // Creating from a template saves at once; an unknown base creates nothing.
        storage.createInspectionTemplate("C", "A");
        storage.createInspectionTemplate("D", "missing");

        // D is absent from the keys because its base "missing" does not exist, and B is absent
        // because it was removed.
        reloaded = new TemplatesStorage(file);
        assertEquals(List.of("A", "C"), new ArrayList<>(reloaded.templates().keySet()));
        assertEquals("Cladding", category(reloaded.templates().get("A").getInspection(), "Exterior").getInspectionItems(0).getName());
        // C carries "Cladding", so it was copied from the replaced A and not from the first
        // version.
        assertEquals("Cladding", category(reloaded.templates().get("C").getInspection(), "Exterior").getInspectionItems(0).getName());

        // Loading again drops what was not saved.
        storage.addInspectionTemplate(new InspectionTemplate("E", base));
        // E was only added in memory, so reading the file back removes it.
        storage.loadTemplates();
        assertEquals(List.of("A", "C"), new ArrayList<>(storage.templates().keySet()));
    }

    /**
     * Returns the first Category with the given name; other kinds with the same name are skipped,
     * and the AssertionError names the missing category.
     */
    private static Category category(Inspection inspection, String name) {
        for (BaseCategory category : inspection.getCategories()) {
            if (category instanceof Category && name.equals(category.getName())) {
                return (Category) category;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /**
     * Takes the first custom page whatever its name, so it still finds the page whose name was
     * removed in the second test.
     */
    private static CustomCategory scope(Inspection inspection) {
        for (BaseCategory category : inspection.getCategories()) {
            if (category instanceof CustomCategory) {
                return (CustomCategory) category;
            }
        }
        throw new AssertionError("no custom page");
    }

    /** Category kinds and names in order. */
    private static List<String> names(Inspection inspection) {
        List<String> names = new ArrayList<>();
        for (BaseCategory category : inspection.getCategories()) {
            names.add(category.getClass().getSimpleName() + ":" + category.getName());
        }
        return names;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException on an empty array, which fails the test that calls it.
     */
    private static String last(String[] items) {
        return items[items.length - 1];
    }
}
