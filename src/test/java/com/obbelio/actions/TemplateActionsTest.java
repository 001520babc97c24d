/*
 * Drives the template actions through their own dialogs and checks the outcome by reading the
 * templates file afresh for each check, so only what was saved counts. The tests share that file
 * and the singletons, so the full save, new and remove round runs first, followed by the tests
 * that need a closed document. Actions that open a dialog are started with onEdtLater, which
 * leaves the test thread free to fill in and press that dialog. The other steps use onEdt. Text
 * fields and radio buttons are found in a dialog by their text.
 */
package com.obbelio.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.data.FileManager;
import com.obbelio.data.Inspection;
import com.obbelio.data.InspectionTemplate;
import com.obbelio.data.NameValuePair;
import com.obbelio.data.TemplatesStorage;
import com.obbelio.ui.EventManager;
import com.obbelio.ui.IQApp;

import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TemplateActionsTest {
    /**
     * The template the file holds before the first test; each expected list starts with it.
     */
    private static final String STANDARD = "Standard home inspection";

    @Test
    @Order(1)
    void saveAsTemplateSaveToTemplateNewTemplateAndRemoveAreKeptInTheTemplatesFile() throws Exception {
        IQApp app = TestApp.start();
        // With one template only, a new inspection opens without a choice dialog, so run can be
        // used directly.
        run(ActionManager.NEW_INSPECTION_ACTION);
        assertEquals(List.of(STANDARD), stored());

        // File › Save as › Template under a new name.
        TestApp.onEdtLater(() -> action(ActionManager.SAVE_TEMPLATE_AS_ACTION).actionPerformed(null));
        type(TestApp.dialogWith("Choose new template name:"), "Mine");
        TestApp.press("OK");
        // Saving may finish after OK is pressed, so the file is polled before the exact order is
        // asserted.
        TestApp.waitFor(() -> stored().contains("Mine"));
        assertEquals(List.of(STANDARD, "Mine"), stored());
        // The open inspection now belongs to the new template, which is what Save to template
        // needs.
        assertEquals("Mine", app.getInspectionTemplate().getName());

        // Save to template: the open template takes the structure of the inspection.
        assertTrue(action(ActionManager.SAVE_TEMPLATE_ACTION).isEnabled());
        TestApp.onEdt(() -> {
            // Cabin is added only to the open inspection; Save to template is what copies it into
            // Mine.
            buildingType(app.getInspection()).addChoiceItem("Cabin");
            return null;
        });
        run(ActionManager.SAVE_TEMPLATE_ACTION);
        assertTrue(choices("Mine").contains("Cabin"));
        // Only the open template is overwritten; the standard one keeps its choices.
        assertFalse(choices(STANDARD).contains("Cabin"));

        // Template › New, based on the chosen template. A change made after the save stays in the
        // report and reaches no stored template.
        TestApp.onEdt(() -> {
            // Shed is added after the save and is never written to a template.
            buildingType(app.getInspection()).addChoiceItem("Shed");
            return null;
        });
        TestApp.onEdtLater(() -> action(ActionManager.NEW_TEMPLATE_ACTION).actionPerformed(null));
        // One dialog holds both the name field and the template radio buttons.
        Window dialog = TestApp.dialogWith("OK");
        type(dialog, "Copy");
        choose(dialog, "Mine");
        TestApp.press("OK");
        TestApp.waitFor(() -> stored().contains("Copy"));
        assertEquals(List.of(STANDARD, "Mine", "Copy"), stored());
        assertTrue(choices("Copy").contains("Cabin"));
        // Copy was built from the stored Mine, which has Cabin but not Shed, so the unsaved change
        // in the open report goes into neither template.
        assertFalse(choices("Mine").contains("Shed"));
        assertFalse(choices("Copy").contains("Shed"));

        // Template › Remove: Cancel removes nothing, OK removes the chosen template.
        TestApp.onEdtLater(() -> action(ActionManager.REMOVE_TEMPLATE_ACTION).actionPerformed(null));
        choose(TestApp.dialogWith("OK"), "Copy");
        TestApp.press("Cancel");
        // Cancel leaves nothing to poll for, so this empty event-thread call is a barrier before
        // the file is read.
        TestApp.onEdt(() -> null);
        assertEquals(List.of(STANDARD, "Mine", "Copy"), stored());

        TestApp.onEdtLater(() -> action(ActionManager.REMOVE_TEMPLATE_ACTION).actionPerformed(null));
        choose(TestApp.dialogWith("OK"), "Copy");
        TestApp.press("OK");
        TestApp.waitFor(() -> !stored().contains("Copy"));
        assertEquals(List.of(STANDARD, "Mine"), stored());
        // After removal the file and the in-memory storage have to agree.
        assertEquals(List.of(STANDARD, "Mine"), new ArrayList<>(TemplatesStorage.instance().templates().keySet()));
    }

    @Test
    @Order(2)
    void saveAsTemplateMakesTheFirstTemplateWhenThereIsNoneYet() throws Exception {
        IQApp app = TestApp.start();
        // Clears whatever inspection an earlier test left open.
        closeQuietly(app);
        int templates = TemplatesStorage.instance().templates().size();
        TestApp.onEdtLater(() -> action(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null));
        // With more than one template, a new inspection first asks which one to use; OK accepts
        // the dialog's current choice.
        if (templates > 1) {
            TestApp.press("OK");
        }
        TestApp.waitFor(() -> app.getInspection() != null);
        // The file is kept as bytes and written back in finally, since clearing the storage and
        // saving First would otherwise leave only First for later tests.
        byte[] saved = Files.readAllBytes(FileManager.templatesXml());
        // Empties only the in-memory map; the save-as step then writes a file holding First alone.
        TemplatesStorage.instance().templates().clear();
        try {
            TestApp.onEdtLater(() -> action(ActionManager.SAVE_TEMPLATE_AS_ACTION).actionPerformed(null));
            type(TestApp.dialogWith("Choose new template name:"), "First");
            TestApp.press("OK");
            TestApp.waitFor(() -> stored().equals(List.of("First")));
            assertEquals("First", app.getInspectionTemplate().getName());
        } finally {
            Files.write(FileManager.templatesXml(), saved);
            // Reloads so the shared storage matches the restored file again.
            TemplatesStorage.instance().loadTemplates();
            closeQuietly(app);
        }
    }

    @Test
    @Order(2)
    void newAsksWhichTemplateWhenThereAreSeveralAndCancelCreatesNothing() throws Exception {
        IQApp app = TestApp.start();
        // Shares order 2 with the previous test, so it cannot rely on which ran first and creates
        // Mine itself when a second template is missing.
        if (TemplatesStorage.instance().templates().size() < 2) {
            Inspection standard = TemplatesStorage.instance().templates().get(STANDARD).getInspection();
            TemplatesStorage.instance().addInspectionTemplate(new InspectionTemplate("Mine", standard));
            TemplatesStorage.instance().saveInspectionTemplates();
        }
        TestApp.onEdt(() -> {
            if (app.getInspection() != null) {
                app.getInspection().setDirty(false);
            }
            action(ActionManager.CLOSE_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });

        TestApp.onEdtLater(() -> action(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null));
        // The choice dialog is found by its radio button for the standard template.
        TestApp.dialogWith(STANDARD);
        TestApp.press("Cancel");
        // An empty event-thread call is the barrier, since Cancel leaves no change to poll for.
        TestApp.onEdt(() -> null);
        // Cancel must leave no inspection, no template and no open-document state.
        assertNull(app.getInspection());
        assertNull(app.getInspectionTemplate());
        assertFalse(EventManager.instance().getDocumentOpen());

        TestApp.onEdtLater(() -> action(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null));
        choose(TestApp.dialogWith(STANDARD), "Mine");
        TestApp.press("OK");
        TestApp.waitFor(() -> app.getInspection() != null);
        assertEquals("Mine", app.getInspectionTemplate().getName());
        assertTrue(EventManager.instance().getDocumentOpen());
        assertTrue(EventManager.instance().getTemplateOpen());
    }

    /**
     * Clears the dirty flag before closing, so the close runs the same way whatever earlier steps
     * changed.
     */
    private static void closeQuietly(IQApp app) throws Exception {
        TestApp.onEdt(() -> {
            if (app.getInspection() != null) {
                app.getInspection().setDirty(false);
            }
            action(ActionManager.CLOSE_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });
    }

    private static javax.swing.Action action(String name) {
        return ActionManager.instance().getAction(name);
    }

    /**
     * Runs an action through onEdt, for steps with no dialog to answer.
     */
    private static void run(String name) throws Exception {
        TestApp.onEdt(() -> {
            action(name).actionPerformed(null);
            return null;
        });
    }

    /** Template names in the templates file, in file order. */
    private static List<String> stored() {
        // A fresh TemplatesStorage reads the file directly, so the result shows what was saved,
        // not the state of the shared instance.
        return new ArrayList<>(new TemplatesStorage(FileManager.templatesXml()).templates().keySet());
    }

    private static List<String> choices(String template) {
        // A template missing from the file makes get return null, and the call on it fails the
        // test.
        Inspection inspection = new TemplatesStorage(FileManager.templatesXml()).templates().get(template).getInspection();
        return Arrays.asList(buildingType(inspection).getChoiceItems());
    }

    /**
     * Returns the first Building type entry of the general information; an inspection without one
     * fails with AssertionError.
     */
    private static NameValuePair buildingType(Inspection inspection) {
        for (NameValuePair pair : inspection.getGeneralInformation().getStandardData()) {
            if ("Building type".equals(pair.getName())) {
                return pair;
            }
        }
        throw new AssertionError("no building type");
    }

    private static void type(Window dialog, String text) throws Exception {
        TestApp.onEdt(() -> {
            // Fills the first text field found, so a dialog used here should hold just one.
            TestApp.find(dialog, JTextField.class, f -> true).setText(text);
            return null;
        });
    }

    private static void choose(Window dialog, String choice) throws Exception {
        TestApp.onEdt(() -> {
            // Clicks instead of calling setSelected, so the button's listeners run as they would
            // for a user.
            TestApp.find(dialog, JRadioButton.class, b -> choice.equals(b.getText())).doClick();
            return null;
        });
    }

    @Test
    void templateChoicesKeepTheDefaultAndTheTwoTemplateOptionsExcludeEachOther() throws Exception {
        TestApp.start();
        // A short and a long list are both checked, each with single and multiple choice.
        String[] three = {"A", "B", "C"};
        String[] twelve = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"};
        TestApp.onEdt(() -> {
            // The two template options act as one group: selecting either one clears the other.
            com.obbelio.ui.ChoiceDialogNew dialog = new com.obbelio.ui.ChoiceDialogNew("New", three, com.obbelio.ui.ChoiceDialogNew.SINGLE_CHOICE);
            JRadioButton name = TestApp.find(dialog, JRadioButton.class, b -> "Choose new template name.".equals(b.getText()));
            JRadioButton existing = TestApp.find(dialog, JRadioButton.class, b -> "Choose existing template.".equals(b.getText()));
            existing.doClick();
            assertTrue(existing.isSelected());
            assertFalse(name.isSelected());
            name.doClick();
            assertFalse(existing.isSelected());

            // A given default comes back from getChoice unchanged, including the comma-separated
            // C, L for multiple choice.
            assertEquals("B", new com.obbelio.ui.ChoiceDialogNew("New", three, "B", com.obbelio.ui.ChoiceDialogNew.SINGLE_CHOICE).getChoice());
            assertEquals("B", new com.obbelio.ui.ChoiceDialogNew("New", three, "B", com.obbelio.ui.ChoiceDialogNew.MULTIPLE_CHOICE).getChoice());
            assertEquals("L", new com.obbelio.ui.ChoiceDialogNew("New", twelve, "L", com.obbelio.ui.ChoiceDialogNew.SINGLE_CHOICE).getChoice());
            assertEquals("C, L", new com.obbelio.ui.ChoiceDialogNew("New", twelve, "C, L", com.obbelio.ui.ChoiceDialogNew.MULTIPLE_CHOICE).getChoice());

            // The panels of the template dialogs: the default is kept beside the first choice, and
            // a lone column with nothing chosen gives no choice.
            assertEquals("A, B", new com.obbelio.ui.MultipleChoicePanel(three, "B", com.obbelio.ui.MultipleChoicePanel.MULTIPLE_CHOICE).getChoice());
            // With nothing selected, single choice gives null while multiple choice gives an empty
            // string.
            assertNull(new com.obbelio.ui.OneColumnChoicePanel(three, com.obbelio.ui.OneColumnChoicePanel.SINGLE_CHOICE).getChoice());
            assertEquals("", new com.obbelio.ui.OneColumnChoicePanel(three, com.obbelio.ui.OneColumnChoicePanel.MULTIPLE_CHOICE).getChoice());
            return null;
        });
    }
}
