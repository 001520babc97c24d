package com.obbelio.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obbelio.TestApp;
import com.obbelio.actions.ActionManager;
import com.obbelio.data.FileManager;
import com.obbelio.data.NameValuePair;
import com.obbelio.data.TemplatesStorage;
import com.obbelio.data.XmlServices;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ContactsTest {

    @Test
    void contactsAreAddedChosenEditedAndDeletedInTheTableAndKeptInContactsXml() throws Exception {
        IQApp app = TestApp.start();
        newInspection();

        // Add: the new row is edited at once, so typing fills it cell by cell.
        JTable table = open(app, "Client name");
        TestApp.press("Add");
        TestApp.waitFor(() -> table.isEditing() && table.isFocusOwner());
        type(table, "Ann\tSmith\tann@x.org");
        TestApp.press("OK");
        TestApp.waitFor(() -> "Ann Smith".equals(field(app, "Client name").getText()));
        assertArrayEquals(new Object[][] {{"Ann", "Smith", "ann@x.org", ""}}, contacts());

        // The email row takes its value from the email column of the chosen contact.
        select(open(app, "Email 1"), 0, 1);
        TestApp.press("OK");
        TestApp.waitFor(() -> "ann@x.org".equals(field(app, "Email 1").getText()));

        // Cancel leaves the field as it was.
        select(open(app, "Agent"), 0, 1);
        TestApp.press("Cancel");
        TestApp.onEdt(() -> null);
        assertEquals("", TestApp.onEdt(() -> field(app, "Agent").getText()));

        // Edit starts editing the chosen cell.
        select(open(app, "Client name"), 0, 3);
        TestApp.press("Edit");
        TestApp.waitFor(() -> table.isEditing() && table.getEditingColumn() == 3);
        TestApp.onEdt(() -> {
            ((JTextField) table.getEditorComponent()).setText("ann@y.org");
            return null;
        });
        TestApp.press("OK");
        TestApp.waitFor(() -> "ann@y.org".equals(contacts()[0][2]));

        // Delete removes the chosen rows; with nothing chosen the field is cleared.
        select(open(app, "Client name"), 0, 1);
        TestApp.press("Delete");
        TestApp.press("OK");
        TestApp.waitFor(() -> field(app, "Client name").getText().isEmpty());
        assertEquals(0, contacts().length);
    }

    @Test
    void pickListsFillTheFieldAndANewChoiceIsSavedToTheTemplate() throws Exception {
        IQApp app = TestApp.start();
        newInspection();

        JTable table = open(app, "Building type");
        TestApp.press("Add");
        TestApp.waitFor(() -> table.isEditing() && table.isFocusOwner());
        type(table, "Cabin");
        TestApp.press("OK");
        TestApp.waitFor(() -> "Cabin".equals(field(app, "Building type").getText()));
        NameValuePair stored = new TemplatesStorage(FileManager.templatesXml()).templates().get("Standard home inspection")
                .getInspection().getGeneralInformation().getStandardData(3);
        assertEquals("Building type", stored.getName());
        assertEquals(Arrays.asList("Single family", "Townhouse", "Condominium", "Duplex", "Cabin"), Arrays.asList(stored.getChoiceItems()));

        // A list that allows several choices joins them.
        JTable weather = open(app, "Weather");
        TestApp.onEdt(() -> {
            weather.setRowSelectionInterval(0, 0);
            weather.addRowSelectionInterval(2, 2);
            return null;
        });
        TestApp.press("OK");
        TestApp.waitFor(() -> "Sunny, Rain".equals(field(app, "Weather").getText()));
        // A single-choice list takes only the first chosen row.
        JTable occupancy = open(app, "Occupancy");
        TestApp.onEdt(() -> {
            occupancy.setRowSelectionInterval(1, 2);
            return null;
        });
        TestApp.press("OK");
        TestApp.waitFor(() -> "Vacant".equals(field(app, "Occupancy").getText()));
    }

    private static void newInspection() throws Exception {
        TestApp.onEdt(() -> {
            if (IQApp.instance().getInspection() != null) {
                IQApp.instance().getInspection().setDirty(false);
            }
            ActionManager.instance().getAction(ActionManager.NEW_INSPECTION_ACTION).actionPerformed(null);
            return null;
        });
    }

    /** Presses the "..." button of the row and returns the table of the dialog it opens. */
    private static JTable open(IQApp app, String name) throws Exception {
        AbstractButton dots = TestApp.onEdt(() -> (AbstractButton) TestApp.rowComponent(app, name, 3));
        TestApp.onEdtLater(dots::doClick);
        Window dialog = TestApp.dialogWith("Add");
        // The pane puts the focus on its OK button once it is shown.
        TestApp.waitFor(() -> dialog.getFocusOwner() != null);
        return TestApp.onEdt(() -> TestApp.find(dialog, JTable.class, t -> true));
    }

    /** Keys as the user types them into the focused table; a tab moves to the next cell. */
    private static void type(JTable table, String keys) throws Exception {
        TestApp.onEdt(() -> {
            for (char key : keys.toCharArray()) {
                long when = System.currentTimeMillis();
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, when, 0, KeyEvent.getExtendedKeyCodeForChar(key), key));
                if (key != '\t') {
                    table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, key));
                }
            }
            return null;
        });
    }

    private static void select(JTable table, int row, int column) throws Exception {
        TestApp.onEdt(() -> {
            table.changeSelection(row, column, false, false);
            return null;
        });
    }

    private static JTextField field(IQApp app, String name) {
        return (JTextField) TestApp.rowComponent(app, name, 2);
    }

    private static Object[][] contacts() throws Exception {
        return XmlServices.loadContactsData(FileManager.contactsXml()).rows;
    }
}
